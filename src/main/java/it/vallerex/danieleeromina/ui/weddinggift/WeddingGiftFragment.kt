/*
 * Configures the shared localized-content fragment for the wedding gift screen by supplying its
 * endpoint, its default raw JSON resource and its name.
 */
package it.vallerex.danieleeromina.ui.weddinggift

import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.GenericLocalizedContentFragment

class WeddingGiftFragment : GenericLocalizedContentFragment() {
    override fun getEndpoint(): String {
        return Config.STATIC_ENDPOINT_WEDDING_GIFT
    }

    override fun getDefaultRawRes() : Int {
        return R.raw.default_json_wg
    }

    override fun getName() : String {
        return "WeddingGift"
    }
}

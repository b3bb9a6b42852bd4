package it.vallerex.danieleeromina.ui.weddinggift

import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.GenericLocalizedContentFragment

/**
 * Supplies the endpoint, the bundled raw fallback and a name to the generic localized content
 * screen.
 */
class WeddingGiftFragment : GenericLocalizedContentFragment() {
    override val endpoint: String
        get() = Config.STATIC_ENDPOINT_WEDDING_GIFT
    override val defaultRawRes: Int
        get() = R.raw.default_json_wg
    override val name: String
        get() = "WeddingGift"
}

/*
 * Supplies the food menu's endpoint, default raw resource and the name "FoodMenu" to the shared
 * localized content fragment. It adds no view logic of its own.
 */
package it.vallerex.danieleeromina.ui.foodmenu

import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.GenericLocalizedContentFragment

class FoodMenuFragment : GenericLocalizedContentFragment() {
    override fun getEndpoint(): String {
        return Config.STATIC_ENDPOINT_FOOD_MENU
    }

    override fun getDefaultRawRes() : Int {
        return R.raw.default_json_fm
    }

    override fun getName() : String {
        return "FoodMenu"
    }
}

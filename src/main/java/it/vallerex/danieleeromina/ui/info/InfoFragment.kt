/*
 * Shows a fixed page by handing its info layout to StaticFragment.
 */
package it.vallerex.danieleeromina.ui.info

import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.StaticFragment

class InfoFragment : StaticFragment() {

    override fun getLayoutResource(): Int = R.layout.fragment_info

}

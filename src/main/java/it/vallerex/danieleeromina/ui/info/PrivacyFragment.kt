/*
 * Static page that, on every resume, fills its privacy label with the full text of a bundled raw
 * resource file.
 */
package it.vallerex.danieleeromina.ui.info

import android.widget.TextView

import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.StaticFragment

class PrivacyFragment : StaticFragment() {

    override fun onResume() {
        super.onResume()

        // Set local privacy content
        val label: TextView? = view?.findViewById(R.id.privacy_content)
        // Each null-safe step skips the assignment when view, context or label is missing, and use
        // closes the reader after reading.
        label?.text = context?.resources?.openRawResource(R.raw.privacy)?.bufferedReader().use { it?.readText() }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_privacy

}

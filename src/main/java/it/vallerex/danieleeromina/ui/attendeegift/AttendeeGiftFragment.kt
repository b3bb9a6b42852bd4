/*
 * Shows the attendee gift page's localized content and adds a view with two buttons that copy bank
 * account details to the clipboard. onViewCreated inflates and appends the buttons before handing
 * over to the base class. The remaining overrides return an endpoint, a default raw resource and a
 * name for the base class to use.
 */
package it.vallerex.danieleeromina.ui.attendeegift

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.ui.GenericLocalizedContentFragment

class AttendeeGiftFragment : GenericLocalizedContentFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Add buttons
        val mInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so it is attached only when appendView adds it. The
        // layout's root layout attributes are not applied at inflation.
        val buttonsView: View = mInflater.inflate(R.layout.fragment_attendee_gift_added_view, null)
        buttonsView.findViewById<Button>(R.id.copy_bank_account).setOnClickListener {
            copyToClipboard(Config.BANK_ACCOUNT)
        }
        buttonsView.findViewById<Button>(R.id.copy_bank_account_addresser).setOnClickListener {
            copyToClipboard(Config.BANK_ACCOUNT_ADDRESSER)
        }
        this.appendView(buttonsView)

        // Now that all this has been added, we can continue with the creation
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getEndpoint(): String {
        return Config.STATIC_ENDPOINT_ATTENDEE_GIFT
    }

    /**
     * Copies supplied text to clipboard and toasts
     * a success message
     */
    private fun copyToClipboard(text: String) {
        // The context is read at click time. The `!!` throws if the fragment is no longer
        // attached.
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(text, text)
        // This replaces any clip already on the clipboard. Both buttons show the same toast.
        clipboard!!.setPrimaryClip(clip)
        Toast.makeText(context, R.string.copy_bank_account_clipboard, Toast.LENGTH_SHORT).show()
    }

    override fun getDefaultRawRes() : Int {
        return R.raw.default_json_ag
    }

    override fun getName() : String {
        return "AttendeeGift"
    }
}

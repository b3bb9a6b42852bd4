/*
 * Shows a piece of content in the device's language, first from local storage and then from the
 * network. onCreateView inflates the binding and calls loadContent. loadContent fills the page
 * from the stored copy under getSharedPreferencesKey(), passing getDefaultRawRes() along. It then
 * requests the item from getEndpoint() and, if the remote version is higher, refills the page and
 * saves the item. Subclasses supply the name, endpoint and resource, and may override fillPageWith
 * or call appendView; both read the binding, so they work only after onCreateView.
 */
package it.vallerex.danieleeromina.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.squareup.picasso.Picasso
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.databinding.FragmentGenericDynamicContentBinding
import it.vallerex.danieleeromina.entities.GenericDynamicContent
import it.vallerex.danieleeromina.entities.LocalizedGenericDynamicContent
import it.vallerex.danieleeromina.networking.GenericDynamicContentNet
import it.vallerex.danieleeromina.networking.StaticItemNet
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import java.util.Locale

abstract class GenericLocalizedContentFragment: Fragment() {
    /**
     * Set in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentGenericDynamicContentBinding

    abstract fun getDefaultRawRes(): Int;
    abstract fun getEndpoint(): String;
    abstract fun getName(): String;
    fun getLogTag(): String {
        return "${getName()}Fragment";
    }
    /**
     * The name doubles as the storage key, so two subclasses returning the same name share one
     * stored copy.
     */
    fun getSharedPreferencesKey(): String {
        return getName();
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGenericDynamicContentBinding.inflate(inflater, container, false);
        loadContent();
        return binding.root
    }

    open fun fillPageWith(loc: GenericDynamicContent) {
        // Tries the device language first, then Config.STATIC_CONTENT_DEFAULT_LOCALE. For example,
        // a device set to "de" whose content holds only the default-locale entry shows that entry.
        val content: LocalizedGenericDynamicContent = if(loc.localized.containsKey(Locale.getDefault().language)) {
            loc.localized.get(Locale.getDefault().language)!!;
        } else if(loc.localized.containsKey(Config.STATIC_CONTENT_DEFAULT_LOCALE)) {
            loc.localized.get(Config.STATIC_CONTENT_DEFAULT_LOCALE)!!;
        } else {
            // Reached from onCreateView or from the network callback alike, so content with
            // neither key makes the fragment fail instead of showing an empty page.
            throw RuntimeException("Unsupported locale");
        }

        Picasso.get()
            .load(content.getPictureUrl())
            .into(binding.image);

        binding.name.text = content.name;
        binding.content.text = HtmlCompat.fromHtml(content.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun loadContent() {
        // Show the locally stored content, then replace it if the remote version is newer
        val loc = SharedPreferencesManager.loadGenericDynamicContent(context!!, getSharedPreferencesKey(), getDefaultRawRes());
        fillPageWith(loc);
        GenericDynamicContentNet(context!!).getItem(getEndpoint(), object: StaticItemNet.OnItemObtainedListener<GenericDynamicContent> {
            override fun OnItemObtained(item: GenericDynamicContent) {
                // Activity must exist
                if (context == null)
                    return

                // Compares against the stored version read before the request. With local 3,
                // remote 4 refills and saves, while a remote 3 or lower changes nothing.
                if(item.version > loc.version) {
                    fillPageWith(item);
                    SharedPreferencesManager.saveGenericDynamicContent(context!!, item, getSharedPreferencesKey());
                    Log.d(getLogTag(), "Updated ${getName()}: local ${loc.version}, remote ${item.version}");
                } else {
                    Log.d(getLogTag(), "${getName()} up to date: local ${loc.version}, remote ${item.version}");
                }
            }

            override fun OnError(error: VolleyError) {
                Log.d(getLogTag(), "Unable to update ${getName()}: $error");
            }

        });
    }

    fun appendView(v: View) {
        binding.container.addView(v);
    }

}

/*
 * Shows a single location: a cached copy from SharedPreferences is drawn at once, then LocationNet
 * asks for a remote copy that replaces it only when its version is higher. fillPageWith picks the
 * text for the device language, loads the picture and HTML body, and wires the navigation button.
 * updateViewCoords centers the osmdroid map and swaps in one pin. The binding is inflated and the
 * map configured in onCreateView before loadLocation runs, since every later step and the network
 * callbacks write to binding.
 */
package it.vallerex.danieleeromina.ui.location

import android.content.Intent
import android.os.Build
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.volley.VolleyError
import com.squareup.picasso.Picasso

import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.databinding.FragmentLocationBinding
import it.vallerex.danieleeromina.entities.LocalizedLocation
import it.vallerex.danieleeromina.entities.Location
import it.vallerex.danieleeromina.networking.LocationNet
import it.vallerex.danieleeromina.networking.StaticItemNet
import it.vallerex.danieleeromina.utils.PackageUtils
import it.vallerex.danieleeromina.utils.SharedPreferencesManager

import java.util.Locale

import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class LocationFragment : Fragment()
{
    // UI
    lateinit var binding: FragmentLocationBinding

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View
    {
        // Inflate layout
        binding = FragmentLocationBinding.inflate(inflater, container, false)

        // Configure osmdroid
        val config = Configuration.getInstance()
        // Loads osmdroid's stored settings from the default preferences; the user agent set next
        // is sent with tile requests.
        config.load(context, PreferenceManager.getDefaultSharedPreferences(context));
        config.userAgentValue = "it.vallerex.danieleeromina";
        binding.map.setMultiTouchControls(true)
        binding.map.isTilesScaledToDpi = true

        // Fill UI with location content
        loadLocation()

        return binding.root
    }

    fun loadLocation()
    {
        // Preload cached location item from SharedPreferences
        val cachedLocation = SharedPreferencesManager.loadLocation(context!!)
        // Drawing the cached copy first keeps the page filled while the request runs, and its
        // version is the baseline for the comparison below.
        fillPageWith(cachedLocation)
        // Try to update
        LocationNet(context!!).getItem(object: StaticItemNet.OnItemObtainedListener<Location> {
            override fun OnItemObtained(item: Location)
            {
                // Activity must exist
                if (context == null)
                    // The reply can arrive after the fragment has lost its context, where the
                    // context!! calls below would throw.
                    return

                // Only a strictly newer version wins: cached 3 with remote 3 keeps the cached page
                // and saves nothing.
                if (item.version > cachedLocation.version) {
                    fillPageWith(item)
                    binding.locationProgress.visibility = View.GONE
                    binding.locationContainer.visibility = View.VISIBLE
                    // Saved after drawing, so the next open starts from this version.
                    SharedPreferencesManager.saveLocation(context!!, item)
                    Log.d(TAG, "Updated location: local ${cachedLocation.version}, remote ${item.version}")
                } else {
                    Log.d(TAG, "Location up to date: local ${cachedLocation.version}, remote ${item.version}")
                }
            }

            override fun OnError(error: VolleyError) {
                // The cached content stays on screen; only the spinner goes away.
                binding.locationProgress.visibility = View.GONE
                Log.d(TAG, "Unable to update location: $error")
            }
        })
    }

    fun fillPageWith(loc: Location)
    {
        // Get right locale
        val item: LocalizedLocation =
            if (loc.localized.containsKey(Locale.getDefault().language))
                // Looks up by bare language code, so a device set to French with only Italian and
                // English entries falls to the default-locale entry; if that is also absent, the
                // page throws.
                loc.localized[Locale.getDefault().language]!!
            else if (loc.localized.containsKey(Config.STATIC_CONTENT_DEFAULT_LOCALE))
                loc.localized[Config.STATIC_CONTENT_DEFAULT_LOCALE]!!
            else
                throw RuntimeException("Unsupported locale")

        // Load picture
        Picasso.get()
            .load(item.getPictureUrl())
            .error(R.drawable.placeholder)
            .into(binding.image)

        // Set strings
        binding.name.text = item.name

        // Apply basic html to content
        val htmlSpan: Spanned = HtmlCompat.fromHtml(item.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Legacy mode turns the body's basic HTML tags into styled spans.
        binding.content.text = htmlSpan

        // Set location navigation button
        updateViewCoords(item)
        binding.navigate.setOnClickListener { v: View? ->
            val navigation = Intent()
            navigation.action = Intent.ACTION_VIEW
            navigation.data =
                if (PackageUtils.isGoogleMapsInstalled(context!!))
                    item.getGoogleMapsUri()
                else
                    item.getGeoUri()
            startActivity(navigation)
        }
    }

    fun updateViewCoords(item: LocalizedLocation)
    {
        // GeoPoint takes latitude then longitude, so index 0 is latitude and index 1 is longitude.
        val location = GeoPoint(item.coordinates[0], item.coordinates[1])

        // Let's center on destination location
        val mapController = binding.map.controller
        // Fixed zoom of 15.0 on every fill, whatever the user zoomed to before.
        mapController.setZoom(15.0)
        mapController.setCenter(location)

        // Set location marker
        val startMarker = Marker(binding.map)
        startMarker.position = location
        val pin = AppCompatResources.getDrawable(context!!, R.drawable.ic_map_pin)
        // setTint exists only from Lollipop; older devices show the pin in its drawable's own
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pin!!.setTint(ContextCompat.getColor(context!!, R.color.colorAccent))
        startMarker.icon = pin
        // Bottom-center anchoring puts the pin's tip on the coordinate instead of its middle.
        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        // The pin of a location shown earlier goes first
        binding.map.overlays.removeAll { it is Marker }
        binding.map.overlays.add(startMarker)
    }

    companion object {
        /**
         * Tag for this fragment's debug log lines.
         */
        const val TAG = "LocationFragment"
    }
}

/*
 * Shows a map of places read from a cached JSON object, then asks PlacesNet for a fresh copy and
 * redraws the markers only when the server's version number is higher. The map and its OSMDroid
 * configuration are set up in onCreateView before anything else, because every other method
 * reaches the map through the binding created there. clearAndShowMarkers centers the map and turns
 * the localized place list into Marker overlays. Tapping a marker fills the details panel. The
 * user's location overlay is added at once if a location permission is granted; otherwise it is
 * added from onRequestPermissionsResult once fine location is granted.
 */
package it.vallerex.danieleeromina.ui.places

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.android.volley.VolleyError
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.databinding.FragmentPlacesBinding
import it.vallerex.danieleeromina.entities.MapPlace
import it.vallerex.danieleeromina.networking.PlacesNet
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import java.util.Locale
import org.json.JSONObject
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class PlacesFragment : Fragment() {

    private lateinit var binding: FragmentPlacesBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPlacesBinding.inflate(inflater, container, false)

        // Display info if never shown before
        if (!SharedPreferencesManager.hasPlacesHintBeenDisplayed(requireContext())) {
            with (binding.placesHint) {
                visibility = VISIBLE
                setOnClickListener { this.visibility = GONE }
                // The hint hides on a tap or after 3000 ms, whichever comes first; hiding it twice
                // does no harm.
                Handler(Looper.getMainLooper()).postDelayed({ this.visibility = GONE }, 3000)
            }
        }

        // Configure OSMDroid
        val osmConfiguration = Configuration.getInstance()
        // The OSMDroid configuration is loaded from the default shared preferences before the map
        // is configured or draws any tiles.
        osmConfiguration.load(context, PreferenceManager.getDefaultSharedPreferences(context))
        osmConfiguration.userAgentValue = "com.example.weddingapp"

        // Configure map
        binding.map.setMultiTouchControls(true)
        binding.map.setTilesScaledToDpi(true)
        binding.map.maxZoomLevel = 22.0

        // Load and display values
        loadPlaces()

        // Show user position
        showUserPosition()

        // Done
        return binding.root
    }

    companion object {
        private const val TAG = "PlacesFragment"
        private const val PERMISSION_REQUEST_CODE = 4262
    }

    fun showUserPosition() {
        // Do we need to ask for permission?
        if (context != null) {
            // A permission request is made only when both fine and coarse location are denied, so
            // having either one granted is enough to go straight on to the overlay.
            if ((ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
                &&
                (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSION_REQUEST_CODE
                )
                // With no permission yet, no overlay is added here; onRequestPermissionsResult
                // calls this method again after a grant.
                return
            }

        }

        //Show user location
        val locationOverlay =
            MyLocationNewOverlay(GpsMyLocationProvider(context), binding.map)
        locationOverlay.enableMyLocation()
        // Each call adds another overlay. clearMap removes only Marker overlays, so this one
        // stays.
        binding.map.overlays.add(locationOverlay)
    }

    private fun loadPlaces() {

        // The cached object must hold "version", "mapCenterLat", "mapCenterLon", "mapZoom" and
        // "localized", or the org.json getters throw.
        val placesJson = SharedPreferencesManager.loadPlaces(requireContext())
        clearAndShowMarkers(placesJson)

        // Update current places
        PlacesNet(requireContext()).getItem(object : PlacesNet.OnItemObtainedListener {
            // This runs when the network call finishes, which may be after the fragment has been
            // detached.
            override fun OnItemObtained(item: JSONObject) {

                // Activity must exist
                if (context == null)
                    // Without a context, neither requireContext nor the preferences can be used,
                    // so the result is dropped.
                    return

                // New version?
                if (item.getInt("version") > placesJson.getInt("version")) {
                    // Cache
                    SharedPreferencesManager.savePlaces(requireContext(), item)
                    clearAndShowMarkers(item)
                }
            }

            override fun OnError(error: VolleyError) {
                // On a network error the cached places stay on screen, and only a log line is
                // written.
                Log.e(TAG, "Unable to update places list: $error")
            }
        })

    }

    fun clearAndShowMarkers(plJo: JSONObject) {
        // Drops the markers only; the guest's own position stays on the map.
        clearMap()

        // Within this time range, center the map on a fixed position
        val now = System.currentTimeMillis()
        // Between these two epoch-millisecond bounds (lower bound inclusive, upper exclusive),
        // fixed coordinates and zoom replace the center given in the data.
        if (1666407600001L <= now && now < 1666434600000L)
            centerMap(43.442894, 11.097155, 18.0)
        else
            // Default behavior: center the map as specified in the places data
            centerMap(plJo.getDouble("mapCenterLat"), plJo.getDouble("mapCenterLon"), plJo.getDouble("mapZoom"))

        // Add items for current language
        val appLocale = Locale.getDefault().language
        // The device language is used when "localized" has a key for it. For example, if the
        // language is "fr" and there is no "fr" entry, the list falls back to
        // Config.STATIC_CONTENT_DEFAULT_LOCALE.
        val locale = if (plJo.getJSONObject("localized").has(appLocale))
                appLocale
            else
                Config.STATIC_CONTENT_DEFAULT_LOCALE
        val placesArray = plJo.getJSONObject("localized").getJSONArray(locale)
        // An empty array gives the empty range 0..-1, so no markers are added.
        for (i in 0..placesArray.length()-1) {
            val place = placesArray.getJSONObject(i)
            val mapPlace = MapPlace(place)
            addMapPlace(mapPlace)
        }
    }

    fun centerMap(lat: Double, lon: Double, zoom: Double) {
        val geo = GeoPoint(lat, lon)
        val controller = binding.map.controller
        // The zoom is set before the center, so the map moves to the new center at the new zoom
        // level.
        controller.setZoom(zoom)
        controller.setCenter(geo)
    }

    fun clearMap() {
        // The filter removes only markers, which leaves MyLocationNewOverlay and any other overlay
        // kinds in place.
        binding.map.overlays.removeAll { it is Marker }
    }

    fun addMapPlace(item: MapPlace) {
        val marker = Marker(binding.map)
        marker.position = GeoPoint(item.lat, item.lon)
        val icon = AppCompatResources.getDrawable(context!!, getIcon(item))
        // Tinting is applied only from API 21 up; on older devices the drawable keeps its own
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon!!.setTint(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        marker.icon = icon
        marker.title = item.name
        marker.snippet = item.time
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        // Returning true consumes the tap, so the marker's default handling is skipped. The map
        // pans to the marker and the details panel opens instead.
        marker.setOnMarkerClickListener { marker, mapView ->
            mapView.controller.animateTo(marker.position)
            showPlaceDetails(item)
            true
        }
        binding.map.overlays.add(marker)
    }

    private fun showPlaceDetails(item: MapPlace) {
        // The panel is shown here, but nothing in this fragment hides it again.
        binding.placesInfoPanel.visibility = VISIBLE
        binding.placesInfoIcon.setImageResource(getIcon(item))
        binding.placesInfoTime.text = item.time
        binding.placesInfoTitle.text = item.name
        binding.placesInfoDescr.text = item.descr
    }

    private fun getIcon(item: MapPlace): Int {
        // Any type not listed, including null, falls back to the generic pin icon.
        return when (item.type) {
            "ecology" -> R.drawable.ic_map_ecology
            "cigars" -> R.drawable.ic_map_cigars
            "ceremony" -> R.drawable.ic_map_ceremony
            "games" -> R.drawable.ic_map_games
            "liquor" -> R.drawable.ic_map_liquor
            "etnic" -> R.drawable.ic_map_etnic
            "photo" -> R.drawable.ic_map_photo
            "mate" -> R.drawable.ic_map_mate
            "book" -> R.drawable.ic_map_book
            "appetizer" -> R.drawable.ic_map_appetizer
            "lunch" -> R.drawable.ic_map_lunch
            "parking" -> R.drawable.ic_map_parking
            else -> R.drawable.ic_map_pin
        }
    }

    override fun onResume() {
        super.onResume()
        // The map's location overlay follows the fragment's lifecycle: it resumes after super here
        // and pauses before super in onPause.
        binding.map.onResume() //needed for compass, my location overlays
    }

    override fun onPause() {
        binding.map.onPause()  //needed for compass, my location overlays
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The overlay is added only when this fragment's own request code comes back, the first
        // permission is fine location and it was granted; a denial leaves the map without a
        // position.
        if (requestCode == PERMISSION_REQUEST_CODE && permissions.isNotEmpty() && grantResults.isNotEmpty())
            if (permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showUserPosition()
    }
}

/*
 * Exercises each content screen reached from the drawer: attendance, table, location, the places
 * map, the food, wedding gift and attendee gift pages, and the info, ecology and privacy pages.
 * Screens first show the copy stored on the device and then take a newer copy from the server,
 * which is kept by version. The tests stop StandIn to see the stored copy and restart it to see
 * the update. open starts MainActivity and navigates, go navigates within the activity already
 * started, and leave moves to the info page until the old fragment is detached. That sequence lets
 * tests show that late replies are ignored by a screen that is gone yet are still stored.
 */
package it.vallerex.danieleeromina

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import it.vallerex.danieleeromina.entities.Token
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.Locale

class ScreensTest : AppTest() {
    /**
     * Set by open and then used by go, leave and the checks on started activities and permission
     * requests. go needs open, or a direct assignment, to have run first.
     */
    private lateinit var main: MainActivity

    /** Starts the main screen and opens a drawer entry; returns the screen's view. */
    private fun open(entry: Int): View {
        main = startMain()
        return go(entry).requireView()
    }

    /** Opens a drawer entry of the main screen already started; returns the screen. */
    private fun go(entry: Int): Fragment {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(entry, 0)
        var screen: Fragment? = null
        // The wait needs both the fragment's view and a NavController destination equal to the
        // entry, so a fragment left from the previous entry cannot satisfy it.
        waitFor("screen") { screen = screen(main); screen?.view != null && main.findNavController() == entry }
        return screen!!
    }

    /** Leaves the screen for the info page and waits until the screen is gone. */
    private fun leave(screen: Fragment) {
        go(R.id.nav_info)
        // A fragment has no context once it is detached, so this holds only when the old screen is
        // really gone.
        waitFor("screen gone") { screen.context == null }
    }

    /**
     * Returns the id of the current navigation destination, which the tests compare against the
     * drawer item id.
     */
    private fun MainActivity.findNavController() =
        androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun visible(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Keeps only Marker overlays, so the own-position overlay and any other overlays are not
     * counted.
     */
    private fun markers(view: View) = view.findViewById<MapView>(R.id.map).overlays.filterIsInstance<Marker>()

    /** The colours that the Yes and No buttons draw beside their labels. */
    private fun answerColours(page: View) = listOf(R.id.presence_yes, R.id.presence_no).map { id ->
        val button = page.findViewById<View>(id)
        // Renders the button and reads the pixel four columns in and halfway down. The attendance
        // test compares this pixel with the top-left pixel of the two background drawables.
        Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888).apply { button.draw(Canvas(this)) }.getPixel(4, button.height / 2)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun attendanceAsksYesOrNoThenSendsTheAnswerWithTheNotesAndShowsIt() {
        login("LUCA02")
        val page = open(R.id.nav_presence)
        waitFor("question") { !visible(page, R.id.progress) }
        assertTrue(visible(page, R.id.presence_answer_unanswered))
        // The first colour comes from the chosen button's background and the second from the other
        // button's. After Yes, Yes shows the first and No the second; choosing No swaps them.
        val chosenThenOther = listOf(R.drawable.button_background, R.drawable.button_background_secondary)
            .map { BitmapFactory.decodeResource(main.resources, it).getPixel(0, 0) }
        page.findViewById<View>(R.id.presence_yes).performClick()
        // The notes field appears only while Yes is chosen.
        assertTrue(visible(page, R.id.presence_notes))
        assertEquals(chosenThenOther, answerColours(page))
        page.findViewById<View>(R.id.presence_no).performClick()
        assertFalse(visible(page, R.id.presence_notes))
        assertEquals(chosenThenOther.reversed(), answerColours(page))
        page.findViewById<View>(R.id.presence_yes).performClick()
        page.findViewById<EditText>(R.id.presence_notes).setText("Vegetarian")
        page.findViewById<View>(R.id.presence_sumbit).performClick()

        waitFor("answer") { visible(page, R.id.presence_answer_answered_yes) }
        assertFalse(visible(page, R.id.presence_answer_unanswered) || visible(page, R.id.presence_answer_answered_no))
        assertEquals("Vegetarian", SharedPreferencesManager.loadPresence(app)!!.notes)
        // The server must hold exactly what the app sent, notes included, read back with the
        // guest's token.
        assertEquals("""{"records": [{"willBePresent": true, "notes": "Vegetarian"}], "page": 1, "more": false}""",
            StandIn.call("GET", "/api/presence/read.php?page=1", token = app.token!!.token))
    }

    @Test
    fun attendanceFetchesTheGuestsAnswerWhenNoneIsStoredAndAFailedSendShowsTheError() {
        val token = login("PAOLO4").token
        // An answer is posted straight to the server. With no answer stored locally, the screen
        // fetches this one, shows it and stores it.
        StandIn.call("POST", "/api/presence/create.php", """{"willBePresent": false, "notes": ""}""", token)
        var page = open(R.id.nav_presence)
        waitFor("answer") { visible(page, R.id.presence_answer_answered_no) }
        assertFalse(SharedPreferencesManager.loadPresence(app)!!.willBePresent)

        // Clearing removes the stored answer and token, so the second guest starts unanswered.
        SharedPreferencesManager.clear(app)
        login("LUCA02")
        StandIn.stop()
        page = open(R.id.nav_presence)
        waitFor("question") { !visible(page, R.id.progress) && visible(page, R.id.presence_answer_unanswered) }
        page.findViewById<View>(R.id.presence_no).performClick()
        page.findViewById<View>(R.id.presence_sumbit).performClick()
        // A failed send shows the error toast and leaves the question on screen.
        waitFor("error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.presence_error) }
        assertTrue(visible(page, R.id.presence_answer_unanswered))
    }

    @Test
    fun screensLeftBeforeTheServerAnswersIgnoreItAndTheAttendanceAnswerIsStillStored() {
        login("LUCA02")
        main = startMain()
        settle(500)
        for (entry in listOf(R.id.nav_location, R.id.nav_food_menu, R.id.nav_table)) {
            // hold(true) keeps replies back while the screen is left. Releasing them afterwards
            // delivers them to a detached fragment, and the test passes only if that does nothing
            // harmful.
            StandIn.hold(true)
            leave(go(entry))
            StandIn.hold(false)
            settle(500)
        }

        val presence = go(R.id.nav_presence)
        waitFor("question") { !visible(presence.requireView(), R.id.progress) }
        StandIn.hold(true)
        presence.requireView().findViewById<View>(R.id.presence_no).performClick()
        presence.requireView().findViewById<View>(R.id.presence_sumbit).performClick()
        leave(presence)
        StandIn.hold(false)
        // The answer sent just before leaving must still be stored once its reply arrives.
        waitFor("sent answer") { SharedPreferencesManager.loadPresence(app)?.willBePresent == false }

        SharedPreferencesManager.clear(app)
        login("LUCA02")
        StandIn.hold(true)
        // Leaving before the fetch returns must still store the answer that was fetched.
        leave(go(R.id.nav_presence))
        StandIn.hold(false)
        waitFor("fetched answer") { SharedPreferencesManager.loadPresence(app)?.willBePresent == false }
    }

    @Test
    fun tableGreetsTheGuestWithTheTableFromTheTokenThenFromTheServerWithItsGuests() {
        // Copies the token with a table name written into its user object, so the screen has
        // something to show before the server answers.
        fun withTable(token: Token) = Token(token.toJson().apply { getJSONObject("user").put("table", "To be told") })
        app.token = withTable(login("LUCA02"))
        StandIn.stop()
        var page = open(R.id.nav_table)
        // Offline, the title uses the full name from the token and the list of table guests stays
        // hidden.
        assertEquals("Luca Bianchi, your table is", text(page, R.id.table_title))
        assertEquals("To be told", text(page, R.id.table_name))
        assertFalse(visible(page, R.id.table_people))

        StandIn.restart()
        app.token = withTable(login("LUCA02"))
        page = open(R.id.nav_table)
        // The server's answer replaces the table name and fills in the guests at the table.
        waitFor("table") { text(page, R.id.table_name) == "Rose" }
        assertEquals("At your table: Anna, Luca", text(page, R.id.table_people))
    }

    @Test
    fun tableTurnedOffInTheSettingsShowsOnlyTheDisabledTitle() {
        login("LUCA02")
        // Version 9 outranks the server's settings, so the stored showTable false stays in force.
        saveSettings(version = 9, showTable = false)
        val page = open(R.id.nav_table)
        assertEquals(main.getString(R.string.table_title_disabled), text(page, R.id.table_title))
        assertFalse(visible(page, R.id.table_name) || visible(page, R.id.table_people))
    }

    @Test
    fun locationShowsTheStoredCopyThenTheServersNewerOneWithAPinAndNavigates() {
        login("LUCA02")
        StandIn.stop()
        var page = open(R.id.nav_location)
        assertEquals("Villa of the Roses", text(page, R.id.name))
        assertEquals("The ceremony starts at 4 pm.", text(page, R.id.content))
        // Offline, the stored location supplies the name, the text and a single pin.
        assertEquals(43.442894 to 11.097155, markers(page).single().position.let { it.latitude to it.longitude })

        StandIn.restart()
        login("LUCA02")
        page = open(R.id.nav_location)
        waitFor("update") { text(page, R.id.name) == "Lake Castle" }
        // The server's version 2 replaces the stored copy, and the last marker sits at its
        // latitude.
        assertEquals(2, SharedPreferencesManager.loadLocation(app).version)
        assertEquals(45.81, markers(page).last().position.latitude, 1e-9)

        // Without the package installed below, the navigate button opens a geo URI labelled with
        // the place name. Once that package is installed, the button opens a web URL with the same
        // coordinates instead.
        page.findViewById<View>(R.id.navigate).performClick()
        assertEquals(Uri.parse("geo:45.81,9.08?q=45.81,9.08(Lake Castle)"), shadowOf(main).nextStartedActivity.data)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps" }
        })
        page.findViewById<View>(R.id.navigate).performClick()
        assertEquals(Uri.parse("https://www.google.com/maps/search/?api=1&query=45.81,9.08"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun placesShowAMarkerForEachPlaceAsTheNewerDataSaysAndTheirDetailsOnTap() {
        login("LUCA02")
        val page = open(R.id.nav_places)
        // The newer places come in the server's order, and their version 2 is stored.
        waitFor("update") { markers(page).size == 3 }
        assertEquals(listOf("Ceremony", "Appetizers", "Photos"), markers(page).map { it.title })
        assertEquals(2, SharedPreferencesManager.loadPlaces(app).getInt("version"))
        assertEquals(17.0, page.findViewById<MapView>(R.id.map).zoomLevelDouble, 1e-9)

        val appetizers = markers(page)[1]
        // Marker keeps its click listener in a private field with no getter, so reflection fetches
        // it in order to simulate a tap on the second marker.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }.get(appetizers)
        (listener as Marker.OnMarkerClickListener).onMarkerClick(appetizers, page.findViewById(R.id.map))
        assertTrue(visible(page, R.id.places_info_panel))
        assertEquals(listOf("Appetizers", "5:30 pm", "On the terrace"),
            listOf(R.id.places_info_title, R.id.places_info_time, R.id.places_info_descr).map { text(page, it) })
        // The info panel must show the icon chosen for the appetizer kind of place.
        assertEquals(R.drawable.ic_map_appetizer, shadowOf(page.findViewById<ImageView>(R.id.places_info_icon).drawable).createdFromResId)
    }

    @Test
    fun placesHintShowsOnTheFirstVisitOnlyAndHidesOnTapOrAfter3Seconds() {
        login("LUCA02")
        var page = open(R.id.nav_places)
        assertTrue(visible(page, R.id.places_hint))
        // Advancing 3000 ms reaches the point at which the hint hides by itself.
        advance(3000)
        assertFalse(visible(page, R.id.places_hint))
        // A second visit does not show the hint. Clearing preferences below brings back the
        // first-visit state, which the tap test needs.
        assertFalse(visible(open(R.id.nav_places), R.id.places_hint))

        SharedPreferencesManager.clear(app)
        login("LUCA02")
        page = open(R.id.nav_places)
        page.findViewById<View>(R.id.places_hint).performClick()
        assertFalse(visible(page, R.id.places_hint))
    }

    @Test
    fun ownPositionShowsOnceALocationPermissionIsGrantedAndStaysWhenNewerPlacesArrive() {
        fun positionShown(page: View) = page.findViewById<MapView>(R.id.map).overlays.any { it is MyLocationNewOverlay }
        login("LUCA02")
        // Coarse location alone is enough to show the own-position overlay, and the overlay must
        // survive the refresh of markers when newer places arrive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        var page = open(R.id.nav_places)
        waitFor("newer places") { markers(page).size == 3 }
        assertTrue(positionShown(page))

        // With coarse location denied, the screen requests fine location only. Granting it and
        // delivering the result by hand adds the overlay to the page already open.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        page = open(R.id.nav_places)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        assertFalse(positionShown(page))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(positionShown(page))
    }

    @Test
    fun contentPagesShowTheirStoredCopyThenTheServersNewerOneStoredUnderTheirOwnName() {
        // Each entry holds the drawer item, the preferences key under which the page is stored,
        // and the stored name followed by the server's name.
        val pages = listOf(Triple(R.id.nav_food_menu, "FoodMenu", "Menu" to "Dinner menu"),
            Triple(R.id.nav_wedding_gift, "WeddingGift", "Wedding gift" to "Our wedding list"),
            Triple(R.id.nav_attendee_gift, "AttendeeGift", "A gift for our guests" to "A gift for you"))
        login("LUCA02")
        StandIn.stop()
        // Offline, each page shows its stored name.
        for ((entry, _, names) in pages) assertEquals(names.first, text(open(entry), R.id.name))

        StandIn.restart()
        login("LUCA02")
        for ((entry, key, names) in pages) {
            val page = open(entry)
            waitFor("update") { text(page, R.id.name) == names.second }
            assertEquals("${names.second}, 2026", text(page, R.id.content).trim())
            // The newer copy must be stored under this page's own key, not a key shared with the
            // other pages.
            assertEquals(names.second, SharedPreferencesManager.loadGenericDynamicContent(app, key, R.raw.privacy).localized["en"]!!.name)
        }
    }

    @Test
    fun withoutContentInTheDeviceLanguagePagesAndPlacesUseTheDefaultLocale() {
        login("LUCA02")
        // The device language has no content, so the pages fall back to the default locale. The
        // expected names are the Spanish copies.
        Locale.setDefault(Locale.FRENCH)
        StandIn.stop()
        assertEquals("Menú", text(open(R.id.nav_food_menu), R.id.name))
        assertEquals("Villa de las Rosas", text(open(R.id.nav_location), R.id.name))
        assertEquals(listOf("Ceremonia", "Aparcamiento"), markers(open(R.id.nav_places)).map { it.title })
    }

    @Test
    fun attendeeGiftButtonsCopyTheBankAccountAndItsAddresseeToTheClipboard() {
        login("LUCA02")
        val page = open(R.id.nav_attendee_gift)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Each button copies its own Config value to the clipboard and shows the same confirmation
        // toast.
        for ((button, value) in listOf(R.id.copy_bank_account to Config.BANK_ACCOUNT, R.id.copy_bank_account_addresser to Config.BANK_ACCOUNT_ADDRESSER)) {
            page.findViewById<View>(button).performClick()
            assertEquals(value, clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertEquals(main.getString(R.string.copy_bank_account_clipboard), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun infoEcologyAndPrivacyShowTheirPages() {
        login("LUCA02")
        assertTrue(views(open(R.id.nav_info)).any { it is TextView && it.text == main.getString(R.string.info_text) })
        assertTrue(views(open(R.id.nav_ecology)).any { it is TextView && it.text == main.getString(R.string.ecology_text) })
        // The privacy page must show the raw resource text exactly as it is.
        val privacy = app.resources.openRawResource(R.raw.privacy).bufferedReader().readText()
        assertEquals(privacy, text(open(R.id.nav_privacy), R.id.privacy_content))
    }
}

/*
 * Checks MainActivity as a logged-in guest sees it. It covers each drawer entry reaching its
 * fragment, the drawer header showing a name with a picture or a lettered badge, and first-run and
 * back-key behaviour. It also covers the remote settings that drive the update and Wi-Fi dialogs.
 * Each test logs in, starts the activity and inspects the current fragment through screen(main) or
 * the dialogs that Robolectric records. Native graphics mode applies to the whole class, so views
 * are really measured and drawn, which the badge pixel check depends on.
 */
package it.vallerex.danieleeromina

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import it.vallerex.danieleeromina.ui.attendeegift.AttendeeGiftFragment
import it.vallerex.danieleeromina.ui.foodmenu.FoodMenuFragment
import it.vallerex.danieleeromina.ui.gallery.GalleryFragment
import it.vallerex.danieleeromina.ui.info.EcologyFragment
import it.vallerex.danieleeromina.ui.info.InfoFragment
import it.vallerex.danieleeromina.ui.info.PrivacyFragment
import it.vallerex.danieleeromina.ui.location.LocationFragment
import it.vallerex.danieleeromina.ui.places.PlacesFragment
import it.vallerex.danieleeromina.ui.presence.PresenceFragment
import it.vallerex.danieleeromina.ui.table.TableFragment
import it.vallerex.danieleeromina.ui.weddinggift.WeddingGiftFragment
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import it.vallerex.danieleeromina.utils.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest : AppTest() {
    @Test
    fun everyDrawerEntryOpensItsScreenAndReselectingTheCurrentOneDoesNothing() {
        login("LUCA02")
        val main = startMain()
        // When it is not the first run, the gallery is the starting screen.
        assertTrue(screen(main) is GalleryFragment)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The gallery comes last so that the loop leaves the starting screen current again for the
        // reselect check below.
        val screens = listOf(R.id.nav_presence to PresenceFragment::class, R.id.nav_location to LocationFragment::class,
            R.id.nav_food_menu to FoodMenuFragment::class, R.id.nav_wedding_gift to WeddingGiftFragment::class,
            R.id.nav_info to InfoFragment::class, R.id.nav_attendee_gift to AttendeeGiftFragment::class,
            R.id.nav_privacy to PrivacyFragment::class, R.id.nav_table to TableFragment::class,
            R.id.nav_places to PlacesFragment::class, R.id.nav_ecology to EcologyFragment::class,
            R.id.nav_gallery to GalleryFragment::class)
        for ((id, screenClass) in screens) {
            // performIdentifierAction reaches the same selection listener that a tap on the drawer
            // item reaches.
            menu.performIdentifierAction(id, 0)
            waitFor("screen $screenClass") { screenClass.isInstance(screen(main)) }
        }
        val gallery = screen(main)
        // The back stack depth is taken before reselecting. If reselecting navigated again, a new
        // gallery instance or an extra entry would break one of the two asserts below.
        val depth = gallery!!.parentFragmentManager.backStackEntryCount
        menu.performIdentifierAction(R.id.nav_gallery, 0)
        settle(300)
        assertSame(gallery, screen(main))
        assertEquals(depth, gallery.parentFragmentManager.backStackEntryCount)
    }

    @Test
    fun headerShowsTheGuestsNameWithTheirPictureOrTheirInitialOnABadgeTintedFromTheName() {
        login("ANNA01")
        // This guest has a picture, so the image badge is visible and the lettered badge is gone.
        var header = startMain().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Anna Rossi", header.findViewById<TextView>(R.id.nav_header_user_name).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<ImageView>(R.id.nav_header_user_badge).visibility)
        assertEquals(View.GONE, header.findViewById<TextView>(R.id.nav_header_user_text_badge).visibility)

        // This guest has no picture, so the header shows the initial on a tinted badge.
        val luca = login("LUCA02").user
        header = startMain().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val badge = header.findViewById<TextView>(R.id.nav_header_user_text_badge)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(View.GONE, header.findViewById<ImageView>(R.id.nav_header_user_badge).visibility)
        assertEquals("L", badge.text.toString())
        // The badge is drawn into an offscreen bitmap. The pixel at half its width and a quarter
        // of its height must equal the colour that getBadgeColor derives from the name.
        val bitmap = Bitmap.createBitmap(badge.width, badge.height, Bitmap.Config.ARGB_8888)
        badge.draw(Canvas(bitmap))
        assertEquals(luca.getBadgeColor(), bitmap.getPixel(badge.width / 2, badge.height / 4))
    }

    @Test
    fun badgeColourComponentsMapTheLettersOfTheNameOntoZeroTo255() {
        // The chosen letter is spread over 0 to 255, ignoring case: a gives 0 and z gives 255. So
        // m, at position 12 of 0 to 25, gives 12 * 255 / 25 = 122.4, which becomes 122. The second
        // argument selects which letter of the string is used.
        assertEquals(0, ViewUtils.getUserBadgeColorComponentFromString("anna", 0))
        assertEquals(255, ViewUtils.getUserBadgeColorComponentFromString("Zoe", 0))
        assertEquals(122, ViewUtils.getUserBadgeColorComponentFromString("am", 1))
        // An accented letter must score the same as its plain form.
        assertEquals(ViewUtils.getUserBadgeColorComponentFromString("E", 0), ViewUtils.getUserBadgeColorComponentFromString("È", 0))
        // An index past the end of the string gives 0, and so does a character that is not a
        // letter.
        assertEquals(0, ViewUtils.getUserBadgeColorComponentFromString("Al", 2))
        assertEquals(0, ViewUtils.getUserBadgeColorComponentFromString("3", 0))
    }

    @Test
    fun firstRunOpensInfoThenTheDrawerAndBackOnTheGalleryOpensTheDrawerBeforeLeaving() {
        // On a first run the info page opens first. The drawer opens by itself only after a delay,
        // so settle(1600) is needed before it counts as open.
        login("LUCA02", firstRun = true)
        var main = startMain()
        assertTrue(screen(main) is InfoFragment)
        var drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        settle(1600, main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        main = startMain()
        assertTrue(screen(main) is GalleryFragment)
        drawer = main.findViewById(R.id.drawer_layout)
        // On the gallery with the drawer closed, back opens the drawer instead of leaving. Only
        // the second back finishes the activity.
        main.onBackPressed()
        settle(600, main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun newerSettingsFromTheServerAreStoredWhileANewerLocalCopyIsKept() {
        login("LUCA02")
        startMain()
        // Settings fetched at start replace the stored ones when their version is higher; here the
        // server sends version 2 with two networks.
        waitFor("settings") { SharedPreferencesManager.loadRemoteSettings(app).version == 2 }
        assertEquals(listOf("Wedding-Guests", "Wedding-Staff"), app.remoteSettings.wifiNetworks.map { it.ssid })

        // A stored copy at version 5 outranks the server's 2, so it must survive the fetch, and no
        // dialog may appear.
        saveSettings(version = 5)
        startMain()
        settle(1500)
        assertEquals(5, app.remoteSettings.version)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun settingsAskingForANewerAppShowTheUpdateDialogWhoseOkOpensTheStore() {
        login("LUCA02")
        // appVersion 14 asks for a newer app, so the update dialog appears. The stored version 9
        // keeps the server copy from overwriting these settings.
        saveSettings(version = 9, appVersion = 14)
        val main = startMain()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Other activity starts may have been recorded first, so the sequence drains them until it
        // finds the store's view intent for this package.
        waitFor("store") {
            generateSequence { shadowOf(main).nextStartedActivity }.any {
                it.action == Intent.ACTION_VIEW && it.data == Uri.parse("market://details?id=it.vallerex.danieleeromina")
            }
        }
    }

    @Test
    fun withoutConnectionTheWifiDialogShowsOncePerRunAndItsOkHandsTheStoredNetworksToTheWifiManager() {
        login("LUCA02")
        // The stored settings supply the networks that are offered when the server cannot be
        // reached.
        saveSettings(version = 3, ssids = listOf("Hall", "Garden"))
        StandIn.stop()
        startMain()
        waitFor("wifi dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val wifi = app.getSystemService(WifiManager::class.java)
        waitFor("suggestions") { wifi.networkSuggestions?.map { it.ssid } == listOf("Hall", "Garden") }

        // On a second start in the same run, the total number of dialogs shown stays at one.
        startMain()
        settle(1000)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}

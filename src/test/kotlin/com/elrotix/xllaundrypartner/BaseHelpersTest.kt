/*
 * Tests the helpers HomeActivity inherits and the preference stores: self-closing and OK-labelled
 * message dialogs, the offline start, the loading, share and call-permission helpers, the toolbar,
 * map markers, fragment adding, and which preference files survive a clear. Each test launches
 * through AppTest against the stub backend, signed out so no order screens load.
 */
package com.elrotix.xllaundrypartner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.elrotix.acargo_customer.repository.prefrence.SharedPreference
import com.elrotix.laundrypartner.repository.prefrence.SessionManager
import com.elrotix.xllaundrypartner.base.MessageDialog
import com.elrotix.xllaundrypartner.repository.prefrence.LabelManager
import com.elrotix.xllaundrypartner.repository.response.LabelListResponse
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BaseHelpersTest : AppTest() {

    /**
     * Returns the OK buttons of the message dialogs still added, so a test can read their label or
     * click one.
     */
    private fun HomeActivity.dialogButtons() = supportFragmentManager.fragments.filterIsInstance<MessageDialog>()
        .filter { it.isAdded }.map { it.requireView().findViewById<Button>(R.id.btOk) }

    @Test
    fun messageDialogClosesItselfAfterThreeAndAHalfSeconds() {
        val activity = launch(signedIn = false)
        activity.msgDialog("Saved")
        activity.waitForMessage("Saved")
        // After 3000 ms the dialog is still up, and a further 600 ms removes it, so it closes
        // itself between 3 and 3.6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(listOf("Saved"), activity.messages())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        idle()
        assertEquals(emptyList<String>(), activity.messages())
    }

    @Test
    fun infoAndRetryDialogsUseTheOkLabel() {
        val activity = launch(signedIn = false)
        activity.waitForLabels()
        activity.showMsgs("Info")
        activity.waitForMessage("Info")
        // Once labels have loaded, the button shows the stored LBL_OK value, "OK".
        assertEquals("OK", activity.dialogButtons().single().text.toString())
        activity.dialogButtons().single().performClick()
        idle()

        // Removing LBL_OK straight from the label preference file makes the button fall back to
        // the built-in "Ok", which shows that its text comes from that key.
        activity.getSharedPreferences("label_xllaundry_partner_pref", Context.MODE_PRIVATE).edit().remove("LBL_OK").commit()
        // The first call shows the dialog and returns false. After that dialog is closed, the same
        // call returns true.
        assertFalse(activity.retry("Try again"))
        activity.waitForMessage("Try again")
        assertEquals("Ok", activity.dialogButtons().single().text.toString())
        activity.dialogButtons().single().performClick()
        idle()
        assertTrue(activity.messages().isEmpty())
        assertTrue(activity.retry("Try again"))
    }

    @Test
    fun offlineStartShowsTheInternetDialogAndSendsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what isInternetAvailable reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch(signedIn = false)
        activity.waitForMessage("Please Check Internet Connection")
        // The sleep and idle give any request that was started time to answer. Labels staying
        // empty shows that none was sent.
        Thread.sleep(300)
        idle()
        assertEquals("", activity.label("SH_LIVE_JOBS"))
    }

    @Test
    fun loadingShareAndCallPermissionHelpers() {
        val activity = launch(signedIn = false)
        activity.showLoading()
        // ShadowDialog returns the last dialog shown, so hideLoading must hide the same loading
        // dialog that showLoading opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        activity.hideLoading()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        activity.shareKit(activity, "Order ORD1001 is ready", "Order", "Share with")
        // shareKit wraps a plain-text send intent in a chooser. The chooser title and the inner
        // EXTRA_TEXT are checked separately.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("Order ORD1001 is ready", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        activity.makeRequestForCallPermission()
        val request = shadowOf(activity).lastRequestedPermission
        // The call permission is requested with request code 101, with CALL_PHONE as the only
        // permission.
        assertEquals(101, request.requestCode)
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
    }

    @Test
    fun toolbarTitleAndBackArrow() {
        val activity = launch(signedIn = false)
        // Setting the toolbar layout as content gives setToolbar the views it looks up.
        activity.setContentView(R.layout.toolbar)
        // A null flag hides the left icon. Passing true shows it, and a click on it finishes the
        // activity.
        activity.setToolbar("Orders", null)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgLeftIcon).visibility)
        activity.setToolbar("Orders", true)
        assertEquals("Orders", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgLeftIcon).visibility)
        activity.findViewById<View>(R.id.imgLeftIcon).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun markersArePlacedWithScaledIcons() {
        val activity = launch(signedIn = false)
        val placed = ArrayList<Marker>()
        // The subclass records each marker addMarker returns, so the test can check that both
        // helpers add their marker to the map, in call order.
        val map = object : GoogleMap() {
            override fun addMarker(options: MarkerOptions): Marker = super.addMarker(options).also { placed.add(it) }
        }
        val marker = activity.placeMarkerOnMap(map, LatLng(40.7, -74.0), R.drawable.ic_user)
        assertEquals(40.7, marker.position.latitude, 0.0)
        // placeMarkerOnMap scales the icon to 55 wide and 70 high. The sized variant takes height
        // before width, so 80, 40 gives a bitmap 40 wide and 80 high.
        assertEquals(55, marker.icon.bitmap.width)
        assertEquals(70, marker.icon.bitmap.height)
        val sized = activity.placeMarkerOnMapWithSize(map, LatLng(1.0, 2.0), R.drawable.ic_user, 80, 40)
        assertEquals(2.0, sized.position.longitude, 0.0)
        assertEquals(40, sized.icon.bitmap.width)
        assertEquals(80, sized.icon.bitmap.height)
        assertEquals(listOf(marker, sized), placed)
    }

    @Test
    fun addedFragmentGoesOnTheBackStackOnlyWhenAsked() {
        val activity = launch(signedIn = false)
        activity.addFragment(Fragment(), containerViewId = R.id.main_content)
        idle()
        // Without the flag the add leaves the back stack empty; passing true adds exactly one
        // entry.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activity.addFragment(Fragment(), true, containerViewId = R.id.main_content)
        idle()
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun preferenceStoresKeepTheirFiles() {
        val context = RuntimeEnvironment.getApplication()
        // These checks use the real preference classes on Robolectric's application.
        val pref = SharedPreference(context)
        pref.setName("Bright Wash Shop")
        pref.setLogin("true")
        pref.setFcm_token("token-1")
        pref.setOne_signal_player_id("player-1")
        pref.languageCode = "es"
        // When the same key appears twice, the later value wins.
        pref.initLabel(mutableListOf(LabelListResponse.Payload("LBL_OK", "Vale"), LabelListResponse.Payload("LBL_OK", "Aceptar")))
        assertEquals("Aceptar", pref.getLabel("LBL_OK"))
        // clearSharedPreference empties name and login but keeps the push token, the player id and
        // the language code.
        assertTrue(pref.clearSharedPreference())
        assertEquals("", pref.getName())
        assertEquals("", pref.isLogin())
        assertEquals("token-1", pref.getFcm_token())
        assertEquals("player-1", pref.getOne_signal_player_id())
        assertEquals("es", pref.languageCode)

        val labels = LabelManager(context)
        labels.saveWithoutCommit("SH_SETTINGS", "Ajustes")
        // A value saved with saveWithoutCommit is not visible through SharedPreference until
        // commit, so both classes read the same label file.
        assertEquals("", pref.getLabel("SH_SETTINGS"))
        labels.commit()
        assertEquals("Ajustes", pref.getLabel("SH_SETTINGS"))
        // Setting a LabelManager property writes the same key, and LBL_OK reads back the value
        // initLabel stored above.
        labels.LBL_SIGN_UP = "Registro"
        assertEquals("Registro", pref.getLabel("LBL_SIGN_UP"))
        assertEquals("Aceptar", labels.LBL_OK)

        val session = SessionManager(context)
        // SessionManager keeps its own login flag: isLogin stays empty after setUserLogin, and
        // clearAllPref resets the flag.
        session.setUserLogin(true)
        assertTrue(session.isUserLogin())
        assertEquals("", pref.isLogin())
        session.clearAllPref()
        assertFalse(session.isUserLogin())
    }
}

/*
 * Tests the signed-in screens against the stub backend: drawer navigation, the duty switch and
 * stop duty, earnings and live orders, empty lists for user 3, the my-order tabs opened from a
 * push, answers that arrive after their screens are gone, push routing by login state, and
 * clearing notifications. The counts and texts asserted here come from the backend's seeded data.
 */
package com.elrotix.xllaundrypartner

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_home.JobDetailsFragment
import com.elrotix.xllaundrypartner.view.fragment_home.MyOrderFragment
import com.elrotix.xllaundrypartner.view.fragment_home.NotificationFragment
import com.elrotix.xllaundrypartner.view.fragment_home.ProfileFragment
import com.elrotix.xllaundrypartner.view.fragment_home.SettingsFragment
import com.elrotix.xllaundrypartner.view.fragment_home.WebViewFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LiveJobsTest : AppTest() {

    /**
     * Drawer rows by position, as the first test walks them: 0 is home, 1 my orders, 2 settings
     * and 3 legal.
     */
    private fun HomeActivity.drawerRow(position: Int) = findViewById<RecyclerView>(R.id.rvSideMenuNav).row(position)

    @Test
    fun drawerOpensEachScreen() {
        val activity = launch()
        activity.waitForLabels()
        activity.waitForScreen<HomeFragment>()
        activity.drawerRow(1).click(R.id.llMainSideMenu)
        activity.waitForScreen<MyOrderFragment>()
        activity.drawerRow(2).click(R.id.llMainSideMenu)
        activity.waitForScreen<SettingsFragment>()
        activity.drawerRow(3).click(R.id.llMainSideMenu)
        val legal = activity.waitForScreen<WebViewFragment>().requireView()
        assertEquals("Legal", legal.text(R.id.tvTitle))
        // The legal row loads the CMS page URL, built from the backend base URL and the code
        // LEGAL.
        assertEquals(backend.baseUrl + "cms/page/LEGAL", shadowOf(legal.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The profile opens from llAccount, which is not one of the numbered rows.
        activity.findViewById<View>(R.id.llAccount).performClick()
        activity.waitForScreen<ProfileFragment>()
        activity.drawerRow(0).click(R.id.llMainSideMenu)
        activity.waitForScreen<HomeFragment>()
    }

    @Test
    fun dutySwitchAndStopDutyToggleTheServerState() {
        val activity = launch()
        activity.waitForLabels()
        val home = activity.waitForScreen<HomeFragment>().requireView()
        waitFor("online") { home.text(R.id.tvStatus) == "You are online" }
        waitFor("live orders") { home.findViewById<RecyclerView>(R.id.rvLiveJob).adapter?.itemCount == 4 }
        // Switching off must reach the server. The status text, the stored availability, the
        // hidden list and the drawer duty title all change together.
        home.click(R.id.imgSwitch)
        waitFor("offline") { home.text(R.id.tvStatus) == "You are offline" }
        assertEquals("offline", pref.getAvailability_status())
        assertEquals(View.GONE, home.findViewById<View>(R.id.rvLiveJob).visibility)
        assertEquals("On Duty", activity.findViewById<TextView>(R.id.tvDutyTitle).text.toString())

        // Stop duty in the drawer, used while offline, brings the home screen back online and sets
        // the drawer title back to Stop Duty.
        activity.findViewById<View>(R.id.llStopDuty).performClick()
        val again = activity.waitForScreen<HomeFragment>().requireView()
        waitFor("online again") { again.text(R.id.tvStatus) == "You are online" }
        assertEquals("online", pref.getAvailability_status())
        assertEquals("Stop Duty", activity.findViewById<TextView>(R.id.tvDutyTitle).text.toString())
    }

    @Test
    fun onlineHomeShowsEarningsAndLiveOrders() {
        val activity = launch()
        val home = activity.waitForScreen<HomeFragment>().requireView()
        val list = home.findViewById<RecyclerView>(R.id.rvLiveJob)
        waitFor("live orders") { list.adapter?.itemCount == 4 }
        // tvTodayPrice shows the currency, a space, then the total with two decimals, here $
        // 218.00.
        waitFor("earnings") { home.text(R.id.tvTodayPrice) == "$ 218.00" }
        assertEquals("11", home.text(R.id.tvTotalOrderCount))
        assertEquals(View.GONE, home.findViewById<View>(R.id.emptyOrderMsg).visibility)
        val row = list.row(0)
        assertEquals("ORD1001", row.text(R.id.tvOrderId))
        // The first live order carries the new-order request badge.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvNewOrderRequest).visibility)
        row.click(R.id.llMainLayout)
        val details = activity.waitForScreen<JobDetailsFragment>()
        assertEquals("ORD1001", details.payload.orderId)
    }

    @Test
    fun emptyListsShowTheirMessages() {
        // User 3 has no orders in the seeded data, so both the live list and my orders show their
        // empty text.
        val activity = launch(userId = "3")
        activity.waitForLabels()
        val home = activity.waitForScreen<HomeFragment>().requireView()
        waitFor("empty live jobs") { home.findViewById<View>(R.id.emptyOrderMsg).visibility == View.VISIBLE }
        activity.drawerRow(1).click(R.id.llMainSideMenu)
        val orders = activity.waitForScreen<MyOrderFragment>().requireView()
        waitFor("empty my orders") { orders.findViewById<View>(R.id.emptyOrderMsg).visibility == View.VISIBLE }
        assertEquals("You have no orders in this list.", orders.text(R.id.emptyOrderMsg))
    }

    @Test
    fun myOrdersTabsListCurrentAndPastOrders() {
        // An order_status push opens MyOrderFragment on the current tab instead of the home
        // screen.
        val activity = launch(configure = { it.putExtra("type", "order_status").putExtra("order_id", "ORD1005") })
        activity.waitForLabels()
        val orders = activity.waitForScreen<MyOrderFragment>().requireView()
        val list = orders.findViewById<RecyclerView>(R.id.rvLiveJob)
        waitFor("current orders") { list.adapter?.itemCount == 12 }
        orders.click(R.id.tvPastOrder)
        // The past tab lists the two finished orders, delivered before cancelled. Opening one
        // passes toFrom "myorder" to the details screen.
        waitFor("past orders") { list.adapter?.itemCount == 2 }
        assertEquals("Delivered", list.row(0).text(R.id.tvStatus))
        assertEquals("Cancelled", list.row(1).text(R.id.tvStatus))
        list.row(0).click(R.id.llMainLayout)
        val details = activity.waitForScreen<JobDetailsFragment>()
        assertEquals("ORD1011", details.payload.orderId)
        assertEquals("myorder", details.toFrom)
    }

    @Test
    fun answersAfterLeavingAScreenReachNoScreen() {
        // Every request from launch onward is held, so the screens can be left before their
        // answers arrive.
        holdRequests()
        val activity = launch(userId = "3")
        release()
        val left = mutableListOf<Fragment>(activity.waitForScreen<HomeFragment>())
        activity.drawerRow(1).click(R.id.llMainSideMenu)
        left.add(activity.waitForScreen<MyOrderFragment>())
        activity.drawerRow(2).click(R.id.llMainSideMenu)
        activity.waitForScreen<SettingsFragment>().requireView().click(R.id.imgNotification)
        left.add(activity.waitForScreen<NotificationFragment>())
        // This pops the notification screen off the back stack. The wait then checks that all
        // three screens left behind have dropped their views.
        activity.supportFragmentManager.popBackStackImmediate()
        waitFor("screens left") { left.all { it.view == null } }
        // The held answers run only now, and must log no Throwable in the request callbacks.
        release()
        assertEquals(emptyList<String>(), requestErrors())
    }

    @Test
    fun newOrderPushOpensLiveJobsOrSignIn() {
        val push: (android.content.Intent) -> Unit = { it.putExtra("type", "new_order").putExtra("order_id", "ORD1001") }
        launch(configure = push).waitForScreen<HomeFragment>()
        // The second launch clears the login flag first, so the same push leads to sign-in
        // instead.
        pref.setLogin("")
        launch(signedIn = false, configure = push).waitForScreen<SignInFragment>()
    }

    @Test
    fun notificationsClearAllAsksFirst() {
        val activity = launch()
        activity.waitForLabels()
        activity.waitForScreen<HomeFragment>().requireView().click(R.id.imgNotification)
        val notifications = activity.waitForScreen<NotificationFragment>().requireView()
        val list = notifications.findViewById<RecyclerView>(R.id.rvNotifications)
        waitFor("notifications") { list.adapter?.itemCount == 2 }
        assertEquals("New order ORD1001", list.row(0).text(R.id.tvNotificationTitle))

        // Clear all first asks in an AlertDialog, and its negative button keeps both
        // notifications.
        notifications.click(R.id.tvClearAllLBL)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(2, list.adapter!!.itemCount)

        // The positive button empties the list and shows the empty text. Reopening from home shows
        // the list is still empty.
        notifications.click(R.id.tvClearAllLBL)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("cleared") { notifications.findViewById<View>(R.id.tvEmptyListLBL).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        activity.supportFragmentManager.popBackStackImmediate()
        activity.waitForScreen<HomeFragment>().requireView().click(R.id.imgNotification)
        val reopened = activity.waitForScreen<NotificationFragment>().requireView()
        waitFor("still empty") { reopened.findViewById<View>(R.id.tvEmptyListLBL).visibility == View.VISIBLE }
        // An empty list also hides the recycler view, besides showing the empty label.
        assertTrue(reopened.findViewById<RecyclerView>(R.id.rvNotifications).visibility == View.GONE)
    }
}

/*
 * Drives the order screens of HomeActivity end to end under Robolectric against the stub backend.
 * Each UI test launches the activity, opens an order from the live-jobs list or from the my-orders
 * list reached through the side menu, clicks through accept, reject, assign or payment steps, and
 * checks the texts, visibilities and messages that follow. The private helpers chain together:
 * rowOf waits until a list shows an order id, open clicks that row and waits for
 * JobDetailsFragment, and cartRow and itemRow reach into the nested cart and item lists of the
 * details view. Two tests skip the UI and build the adapters or JobDetailsFragment straight from
 * the seed JSON.
 */
package com.elrotix.xllaundrypartner

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.adapter.JobDetailsItemsAdapter
import com.elrotix.xllaundrypartner.view.adapter.JobDetailsMainAdapter
import com.elrotix.xllaundrypartner.view.fragment_home.AssignDriverFragment
import com.elrotix.xllaundrypartner.view.fragment_home.FullScreenViewFragment
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_home.JobDetailsFragment
import com.elrotix.xllaundrypartner.view.fragment_home.MyOrderFragment
import com.elrotix.xllaundrypartner.view.fragment_home.OrderAssignFragment
import com.elrotix.xllaundrypartner.view.fragment_home.OrderPreparingFragment
import com.elrotix.xllaundrypartner.view.fragment_home.WebViewFragment
import com.google.gson.Gson
import com.google.gson.JsonParser

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrderTest : AppTest() {

    /**
     * Polls until some row's tvOrderId equals orderId, then returns that row. The wait comes first
     * because the list fills after the screen appears, so reading itemCount at once could see an
     * empty or stale adapter. The wait label carries the order id.
     */
    private fun RecyclerView.rowOf(orderId: String): View {
        waitFor("row $orderId") { (0 until (adapter?.itemCount ?: 0)).any { row(it).text(R.id.tvOrderId) == orderId } }
        // The rows are searched a second time because the wait predicate only reports whether a
        // match exists.
        return (0 until adapter!!.itemCount).map { row(it) }.first { it.text(R.id.tvOrderId) == orderId }
    }

    /**
     * Live jobs and my orders both use a RecyclerView with the id rvLiveJob. Which one is read
     * depends only on the fragment type waited for.
     */
    private fun HomeActivity.liveJobs() = waitForScreen<HomeFragment>().requireView().findViewById<RecyclerView>(R.id.rvLiveJob)

    private fun HomeActivity.myOrders() = waitForScreen<MyOrderFragment>().requireView().findViewById<RecyclerView>(R.id.rvLiveJob)

    /**
     * Clicks llMainLayout inside the row, not the row view itself. Returns the root view of the
     * JobDetailsFragment that opens.
     */
    private fun HomeActivity.open(list: RecyclerView, orderId: String): View {
        list.rowOf(orderId).click(R.id.llMainLayout)
        return waitForScreen<JobDetailsFragment>().requireView()
    }

    /**
     * Goes through the side menu first, so the list used is always my orders, whatever screen was
     * showing.
     */
    private fun HomeActivity.openMyOrder(orderId: String) = open(openMyOrderList(), orderId)

    /**
     * Presses btOk on the most recently shown dialog. Tests call it right after an action that
     * asks for confirmation and before waiting for the next screen.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btOk).performClick()

    /** The first cart entry's row, or an item row inside it. */
    private fun View.cartRow(position: Int = 0) = findViewById<RecyclerView>(R.id.rvJobDetailsMain).row(position)

    /**
     * Always looks inside cart entry 0. The position picks the item row within it, so itemRow(1)
     * would be the second item of the first entry.
     */
    private fun View.itemRow(position: Int = 0) = cartRow().findViewById<RecyclerView>(R.id.rvJobDetailsItems).row(position)

    /**
     * Opens the my-orders list on every call, so the activity is left on that screen afterwards.
     */
    private fun HomeActivity.statusOf(orderId: String) = openMyOrderList().rowOf(orderId).text(R.id.tvStatus)

    /**
     * Reads stubs/backend/seed.json relative to the working directory, picks the order whose
     * order_id matches, and maps it to the payload type with Gson. If no order has that id, first
     * throws NoSuchElementException.
     */
    private fun seedOrder(orderId: String): OrdersApiResponse.Payload {
        val seed = JsonParser().parse(File("stubs/backend/seed.json").readText()).asJsonObject
        val order = seed.getAsJsonArray("orders").map { it.asJsonObject }.first { it.get("order_id").asString == orderId }
        return Gson().fromJson(order, OrdersApiResponse.Payload::class.java)
    }

    private fun HomeActivity.openMyOrderList(): RecyclerView {
        // Side-menu row 1 opens my orders. Elsewhere the tests use row 0 for home, row 2 for
        // settings and row 3 for a web page.
        findViewById<RecyclerView>(R.id.rvSideMenuNav).row(1).click(R.id.llMainSideMenu)
        return myOrders()
    }

    /**
     * ORD1001 has a signature-wash entry, so the first accept only shows the weight message. After
     * the entry weight is typed into the cart row, accept asks for confirmation, and the order
     * opens in preparing with status pending.
     */
    @Test
    fun acceptNeedsTheWeightThenOpensOrderPreparing() {
        val activity = launch()
        activity.waitForLabels()
        val details = activity.open(activity.liveJobs(), "ORD1001")
        assertEquals("Cold wash only", details.text(R.id.tvDes))
        assertEquals("4821", details.text(R.id.tvDoorCodeDes))
        assertEquals("$ 18.00", details.text(R.id.tvTotalPrice))
        assertEquals("Bed sheet", details.itemRow().text(R.id.ntv_title))
        details.click(R.id.tvAccept)
        activity.waitForMessage("Please enter the weight of the signature wash.")
        details.cartRow().type(R.id.edtEntryWeight, "6")
        details.click(R.id.tvAccept)
        confirm()
        val preparing = activity.waitForScreen<OrderPreparingFragment>().requireView()
        assertEquals("pending", preparing.text(R.id.tvNewOrderStatus))
        assertEquals("ORD1001", preparing.text(R.id.tvOrderId))
    }

    /**
     * Rejecting needs the confirm dialog and returns to home. Once ORD1002 is gone, the live list
     * settles at 3 rows.
     */
    @Test
    fun rejectConfirmsAndTheOrderLeavesLiveJobs() {
        val activity = launch()
        val details = activity.open(activity.liveJobs(), "ORD1002")
        // The entry weight field is visible for ORD1002, although ecoOrderAcceptsWithoutWeight
        // shows that accepting this order needs no weight.
        assertEquals(View.VISIBLE, details.cartRow().findViewById<View>(R.id.edtEntryWeight).visibility)
        details.click(R.id.tvReject)
        confirm()
        waitFor("back home") { activity.screen() is HomeFragment }
        val list = activity.liveJobs()
        waitFor("list without ORD1002") { list.adapter?.itemCount == 3 }
    }

    /**
     * Unlike ORD1001, no weight message is expected: accept goes straight to the confirm dialog.
     */
    @Test
    fun ecoOrderAcceptsWithoutWeight() {
        val activity = launch()
        val details = activity.open(activity.liveJobs(), "ORD1002")
        details.click(R.id.tvAccept)
        confirm()
        activity.waitForScreen<OrderPreparingFragment>()
    }

    /**
     * The first visit to the driver list is abandoned while requests are held, to check that
     * answers arriving after its view is gone record no request errors. The second visit picks
     * driver row 1, and the order becomes Driver On The Way with that driver's name on the
     * details.
     */
    @Test
    fun preparingOrderIsAssignedToAChosenDriver() {
        val activity = launch()
        val details = activity.open(activity.liveJobs(), "ORD1002")
        details.click(R.id.tvAccept)
        confirm()
        activity.waitForScreen<OrderPreparingFragment>().requireView().click(R.id.tvAssign)
        // From here on requests are held, so the driver-list request is still pending when the
        // fragment is popped.
        holdRequests()
        activity.waitForScreen<OrderAssignFragment>().requireView().click(R.id.tvAssign)
        val leaving = activity.waitForScreen<AssignDriverFragment>()
        activity.supportFragmentManager.popBackStackImmediate()
        // The release happens only after AssignDriverFragment has lost its view, so the late
        // answer reaches a fragment without one.
        waitFor("driver list gone") { leaving.view == null }
        release()
        assertEquals(emptyList<String>(), requestErrors())
        // Stops holding, so the second visit loads its two drivers normally.
        holdRequests(false)
        activity.waitForScreen<OrderAssignFragment>().requireView().click(R.id.tvAssign)
        val drivers = activity.waitForScreen<AssignDriverFragment>().requireView().findViewById<RecyclerView>(R.id.rvAssignDriver)
        waitFor("drivers") { drivers.adapter?.itemCount == 2 }
        assertEquals("Maya Chen", drivers.row(1).text(R.id.ntvtv_name))
        drivers.row(1).click(R.id.ntvtv_assign_driver)
        activity.waitForScreen<HomeFragment>()
        activity.waitForLabels()
        assertEquals("Driver On The Way", activity.statusOf("ORD1002"))
        // myOrders() reads the list that statusOf just navigated to.
        val assigned = activity.open(activity.myOrders(), "ORD1002")
        assertEquals("Maya Chen", assigned.text(R.id.tvName))
    }

    /**
     * ORD1004 is pending, so tvAssign reads Assign For Pick Up. Choosing llAutomatically shows its
     * tick. Assigning removes the order from live jobs (3 rows left), and a driver chosen by the
     * backend appears on the order in my orders.
     */
    @Test
    fun pendingOrderIsAssignedAutomatically() {
        val activity = launch()
        val details = activity.open(activity.liveJobs(), "ORD1004")
        assertEquals("Assign For Pick Up", details.text(R.id.tvAssign))
        details.click(R.id.tvAssign)
        val assign = activity.waitForScreen<OrderAssignFragment>().requireView()
        assign.click(R.id.llAutomatically)
        assertEquals(View.VISIBLE, assign.findViewById<View>(R.id.imgTickAutomatically).visibility)
        assign.click(R.id.tvAssign)
        val list = activity.liveJobs()
        waitFor("assigned order left live jobs") { list.adapter?.itemCount == 3 }
        assertEquals("Carlos Ruiz", activity.open(activity.openMyOrderList(), "ORD1004").text(R.id.tvName))
    }

    /**
     * Delivery assignment is done both ways. ORD1009 gets the first listed driver, whose button
     * also reads Assign For Delivery, and ORD1013 is assigned automatically; both end as Out For
     * Delivery.
     */
    @Test
    fun confirmedOrderIsAssignedForDeliveryBothWays() {
        val activity = launch()
        activity.waitForLabels()
        val details = activity.openMyOrder("ORD1009")
        assertEquals("Assign For Delivery", details.text(R.id.tvAssign))
        details.click(R.id.tvAssign)
        activity.waitForScreen<OrderAssignFragment>().requireView().click(R.id.tvAssign)
        val drivers = activity.waitForScreen<AssignDriverFragment>().requireView().findViewById<RecyclerView>(R.id.rvAssignDriver)
        waitFor("drivers") { drivers.adapter?.itemCount == 2 }
        assertEquals("Assign For Delivery", drivers.row(0).text(R.id.ntvtv_assign_driver))
        drivers.row(0).click(R.id.ntvtv_assign_driver)
        assertEquals("Out For Delivery", activity.myOrders().rowOf("ORD1009").text(R.id.tvStatus))

        val other = activity.open(activity.myOrders(), "ORD1013")
        other.click(R.id.tvAssign)
        val assign = activity.waitForScreen<OrderAssignFragment>().requireView()
        assign.click(R.id.llAutomatically)
        assign.click(R.id.tvAssign)
        waitFor("delivery assigned") { activity.screen() is MyOrderFragment }
        assertEquals("Out For Delivery", activity.myOrders().rowOf("ORD1013").text(R.id.tvStatus))
    }

    /**
     * ORD1007 is weighed at the shop. The weight card shows and the reason card is hidden, and
     * Request Payment is refused until a weight is entered. After payment the order reads Payment
     * Confirmed.
     */
    @Test
    fun weightAtTheShopAddsTheExtraChargeBeforePayment() {
        val activity = launch()
        activity.waitForLabels()
        val details = activity.openMyOrder("ORD1007")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cvWeight).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.cardAddReason).visibility)
        assertEquals("Request Payment", details.text(R.id.tvAssign))
        details.click(R.id.tvAssign)
        activity.waitForMessage("Please enter the weight.")
        // Typing 1 and then 8 sends price requests while they are held. Whatever order release(1,
        // 0) lets them through in, the total must match the last typed weight, $ 25.50.
        holdRequests()
        details.type(R.id.edtWeight, "1")
        details.type(R.id.edtWeight, "8")
        release(1, 0)
        assertEquals("$ 25.50", details.text(R.id.tvTotalPrice))
        holdRequests(false)
        details.click(R.id.tvAssign)
        waitFor("back to my orders") { activity.screen() is MyOrderFragment }
        assertEquals("Payment Confirmed", activity.myOrders().rowOf("ORD1007").text(R.id.tvStatus))
    }

    /**
     * ORD1008 shows the reason card and not the weight card. Typing a new item amount of 10 makes
     * the total $ 24.00, and payment is refused until a reason is entered. The saved order keeps
     * that total and moves on to Assign For Delivery.
     */
    @Test
    fun typedAmountsNeedAReasonAndChangeTheCartPrice() {
        val activity = launch()
        activity.waitForLabels()
        val details = activity.openMyOrder("ORD1008")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cardAddReason).visibility)
        assertEquals(View.GONE, details.findViewById<View>(R.id.cvWeight).visibility)
        // A lone decimal point is typed first; it is then replaced by 10, and the total below must
        // still come out right.
        details.itemRow().type(R.id.edtAmount, ".")
        details.itemRow().type(R.id.edtAmount, "10")
        assertEquals("$ 24.00", details.text(R.id.tvTotalPrice))
        details.click(R.id.tvAssign)
        activity.waitForMessage("Please enter the reason for the new price.")
        details.type(R.id.edtAddReason, "Extra stitching")
        details.click(R.id.tvAssign)
        waitFor("back to my orders") { activity.screen() is MyOrderFragment }
        val order = activity.open(activity.myOrders(), "ORD1008")
        assertEquals("$ 24.00", order.text(R.id.tvTotalPrice))
        assertEquals("Assign For Delivery", order.text(R.id.tvAssign))
    }

    /**
     * No amount is edited here. Saving with only a reason gives $ 22.00, so the amounts the cart
     * already held count in the new total, not only typed ones (compare $ 24.00 after typing 10).
     */
    @Test
    fun amountsTheCartCameWithCountInTheNewTotal() {
        val activity = launch()
        val details = activity.openMyOrder("ORD1008")
        details.type(R.id.edtAddReason, "Extra stitching")
        details.click(R.id.tvAssign)
        waitFor("back to my orders") { activity.screen() is MyOrderFragment }
        assertEquals("$ 22.00", activity.open(activity.myOrders(), "ORD1008").text(R.id.tvTotalPrice))
    }

    /**
     * One view holder is bound to position 0 and then to 1, as happens when a RecyclerView
     * recycles a row. A later edit must be reported only for position 1; a listener kept from the
     * first bind would add an extra 0 to the list.
     */
    @Test
    fun recycledRowsReportOnlyTheirOwnEntry() {
        // No sign-in is needed. The activity only supplies a context and repo.
        val activity = launch(signedIn = false)
        val parent = FrameLayout(activity)
        val items = JobDetailsItemsAdapter(seedOrder("ORD1002").cartInfo[0].items, "$", "ECO_DRY_CLEAN", "at_the_shop")
        val amounts = ArrayList<Int>()
        items.setItemChange(object : JobDetailsItemsAdapter.itemAmountChange {
            override fun onAmountChange(amount: String, position: Int) { amounts.add(position) }
        })
        val itemRow = items.onCreateViewHolder(parent, 0)
        items.onBindViewHolder(itemRow, 0)
        items.onBindViewHolder(itemRow, 1)
        itemRow.edtAmount.setText("5")
        assertEquals(listOf(1), amounts)

        // Same check for cart entries and their weight field, using ORD1014, whose cart has at
        // least two entries.
        val entries = JobDetailsMainAdapter(ArrayList(seedOrder("ORD1014").cartInfo), "$", true, activity.repo, "at_the_shop")
        val weights = ArrayList<Int>()
        entries.setJobDetailsModelOnClick(object : JobDetailsMainAdapter.jobDetailsModelOnClick {
            override fun onJobDetailsSelected(view: JobDetailsMainAdapter.ServiceViewHolder, position: Int) {}
            override fun onChangeAmount(amount: String, position: Int, innerPosition: Int) {}
            override fun onChangeWeight(weight: String, position: Int) { weights.add(position) }
        })
        val entryRow = entries.onCreateViewHolder(parent, 0)
        entries.onBindViewHolder(entryRow, 0)
        entries.onBindViewHolder(entryRow, 1)
        entryRow.edtWeight.setText("3")
        assertEquals(listOf(1), weights)
    }

    /**
     * Recreates the activity while the driver list, order preparing and the side-menu row 3 web
     * page are each showing, and each new instance must keep working. After the last recreate,
     * home is expected.
     */
    @Test
    fun screensComeBackWhenTheActivityIsRecreated() {
        var activity = launch()
        activity.openMyOrder("ORD1009").click(R.id.tvAssign)
        activity.waitForScreen<OrderAssignFragment>().requireView().click(R.id.tvAssign)
        activity.waitForScreen<AssignDriverFragment>()
        // recreate() returns the new instance, and the steps that follow act on it, so the
        // variable is reassigned.
        activity = recreate()
        activity.open(activity.liveJobs(), "ORD1002").click(R.id.tvAccept)
        confirm()
        activity.waitForScreen<OrderPreparingFragment>()
        activity = recreate()
        activity.findViewById<RecyclerView>(R.id.rvSideMenuNav).row(3).click(R.id.llMainSideMenu)
        activity.waitForScreen<WebViewFragment>()
        recreate().waitForScreen<HomeFragment>()
    }

    /**
     * ORD1014 shows both the weight and reason cards. The checks come in a fixed order, weight
     * first and then reason, even though an item amount was typed before the first click.
     */
    @Test
    fun mixedCartAtTheShopAsksForWeightThenReason() {
        val activity = launch()
        activity.waitForLabels()
        val details = activity.openMyOrder("ORD1014")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cvWeight).visibility)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.cardAddReason).visibility)
        details.itemRow().type(R.id.edtAmount, "9")
        details.click(R.id.tvAssign)
        activity.waitForMessage("Please enter the weight.")
        details.type(R.id.edtWeight, "4")
        details.click(R.id.tvAssign)
        activity.waitForMessage("Please enter the reason for the new price.")
    }

    /**
     * Ready order ORD1010 offers Delivered. After it is clicked, the order shows as Delivered
     * under past orders. Pending order ORD1003 offers Arrived At Shop and then reads At The Shop.
     */
    @Test
    fun readyAndPendingOrdersWithoutServiceMoveOn() {
        val activity = launch()
        activity.waitForLabels()
        val ready = activity.openMyOrder("ORD1010")
        assertEquals("Delivered", ready.text(R.id.tvAssign))
        ready.click(R.id.tvAssign)
        waitFor("back") { activity.screen() is MyOrderFragment }
        // Waits for the current list to contain ORD1009 before switching to the past-orders tab.
        activity.myOrders().rowOf("ORD1009")
        activity.waitForScreen<MyOrderFragment>().requireView().click(R.id.tvPastOrder)
        assertEquals("Delivered", activity.myOrders().rowOf("ORD1010").text(R.id.tvStatus))

        activity.findViewById<RecyclerView>(R.id.rvSideMenuNav).row(0).click(R.id.llMainSideMenu)
        val pending = activity.open(activity.liveJobs(), "ORD1003")
        assertEquals("Arrived At Shop", pending.text(R.id.tvAssign))
        pending.click(R.id.tvAssign)
        waitFor("back") { activity.screen() is HomeFragment }
        assertEquals("At The Shop", activity.statusOf("ORD1003"))
    }

    /**
     * The first call click only requests CALL_PHONE; once the permission is granted, the call
     * buttons start tel: intents. The message button starts an sms: intent. Email starts a
     * chooser-style intent whose EXTRA_INTENT holds a mailto: address with @ encoded as %40. The
     * first store image opens full screen with the absolute upload URL.
     */
    @Test
    fun contactsStartTheirIntentsAndImagesOpenFullScreen() {
        val activity = launch()
        val details = activity.openMyOrder("ORD1007")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.llDeliveryInfo).visibility)
        assertEquals("Carlos Ruiz", details.text(R.id.tvName))
        val shadow = shadowOf(activity)

        details.click(R.id.imgCustomreCall)
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadow.lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        details.click(R.id.imgCustomreCall)
        assertEquals("tel:+15550400401", shadow.nextStartedActivity.data.toString())
        details.click(R.id.imgDeliveryCall)
        assertEquals("tel:+15550300301", shadow.nextStartedActivity.data.toString())
        details.click(R.id.imgCustomreMsg)
        assertEquals("sms:+15550400401", shadow.nextStartedActivity.data.toString())
        details.click(R.id.imgEmail)
        val email = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(email.data.toString().startsWith("mailto:ann%40example.test"))

        details.findViewById<RecyclerView>(R.id.rvStoreImage).row(0).performClick()
        val image = activity.waitForScreen<FullScreenViewFragment>()
        assertEquals(backend.baseUrl + "uploads/shop1.png", image.uri)
    }

    /**
     * checkServices follows the order of the cart entries. With the full ORD1014 cart,
     * isALTERATION and isLA_LA_SIGNATURE are set and isEco_Alter is not. With only the first
     * entry, isEco_Alter is set and the signature flag is not.
     */
    @Test
    fun serviceFlagsFollowTheCartOrder() {
        val payload = seedOrder("ORD1014")
        val alterationFirst = JobDetailsFragment(payload, "myorder", "current")
        alterationFirst.checkServices()
        assertTrue(alterationFirst.isALTERATION && alterationFirst.isLA_LA_SIGNATURE)
        assertFalse(alterationFirst.isEco_Alter)

        val alterationOnly = JobDetailsFragment(payload.copy(cartInfo = payload.cartInfo.take(1)), "myorder", "current")
        alterationOnly.checkServices()
        assertTrue(alterationOnly.isEco_Alter)
        assertFalse(alterationOnly.isLA_LA_SIGNATURE)
    }
}

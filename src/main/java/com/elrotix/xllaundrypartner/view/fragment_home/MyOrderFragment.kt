/*
 * Shows the partner's orders in two tabs, current and past. After the view is created, the code
 * wires the clicks, fills the title and tab labels from stored labels, and loads the "current"
 * orders. Tapping a tab restyles both tab views and reloads with "past" or "current".
 * getMyOrdersApi fetches on the IO thread and handles the answer on the main thread. It refills
 * the shared orderList and binds a new LiveJobAdapter, or shows the empty message. Selecting a row
 * opens JobDetailsFragment with the orderList item at that position, so orderList must match what
 * the adapter shows.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.adapter.LiveJobAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_order_list.*

import kotlin.math.roundToInt

class MyOrderFragment(var typeFromPush: String = "", var orderIdFromPush:String = "") : BaseFragment(),View.OnClickListener, LiveJobAdapter.jobLiveJobModelOnClick {

    lateinit var orderListView: View

    lateinit var liveJobAdapter: LiveJobAdapter
    /**
     * One list instance is reused across loads: it is cleared and refilled, handed to each new
     * adapter, and indexed by onLiveJobSelected.
     */
    var orderList: ArrayList<OrdersApiResponse.Payload> = ArrayList()
    /**
     * Keeps the latest in-flight request so that switching tabs can dispose of it before starting
     * the next one.
     */
    var ordersRequest: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        orderListView = inflater.inflate(R.layout.fragment_order_list, container, false)
        return orderListView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setHeader()
        setLabels()
        // The current tab's data is loaded on start, before any tab is tapped.
        getMyOrdersApi("current")
    }

    private fun initView() {
        imgLeftIcon.setOnClickListener(this)
        tvCurrentOrder.setOnClickListener(this)
        tvPastOrder.setOnClickListener(this)
    }

    private fun setHeader() {
        tvTitle.text = repo.pref.getLabel("LBL_SIDE_MENU_ORDER_MY_ORDERS")
        imgLeftIcon.setImageResource(R.drawable.ic_menu_black_24dp)
    }

    private fun setLabels() {
        // Each call pairs a default English text with the value stored under a label key, and
        // setTexts applies them to the view.
        baseActivity!!.setTexts(tvCurrentOrder, "TEXTVIEW", "Current Orders",
            repo.pref.getLabel("LBL_MY_ORDER_CURRENT_ORDERS"))
        baseActivity!!.setTexts(tvPastOrder, "TEXTVIEW", "Past Orders",
            repo.pref.getLabel("LBL_MY_ORDER_PAST_ORDERS"))
        baseActivity!!.setTexts(emptyOrderMsg, "TEXTVIEW", "It looks like you don't have any order in selected category.",
            repo.pref.getLabel("LBL_MY_ORDER_EMPTY"))
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgLeftIcon -> {
                (baseActivity as HomeActivity).findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
            }

            R.id.tvCurrentOrder -> {
                // The selected tab gets a negative right margin so it overlaps its neighbour;
                // roundToInt turns a dimension of, say, -15.4px into -15.
                setMagin(tvCurrentOrder, 0, resources.getDimension(R.dimen._minus15sdp).roundToInt()
                    ,0,0)
                tvCurrentOrder.background = (resources.getDrawable(R.drawable.btn_color_primary_solid))
                tvPastOrder.background = (resources.getDrawable(R.color.transparent))
                tvPastOrder.setTextColor(resources.getColor(R.color.colorAccent))
                tvCurrentOrder.setTextColor(resources.getColor(R.color.white))
                getMyOrdersApi("current")
            }

            R.id.tvPastOrder -> {
                // Mirror of the current tab: here the negative margin goes on the left side of the
                // past tab.
                setMagin(tvPastOrder, resources.getDimension(R.dimen._minus15sdp).roundToInt()
                    ,0,0,0)
                tvPastOrder.background = (resources.getDrawable(R.drawable.btn_color_primary_solid))
                tvCurrentOrder.background = (resources.getDrawable(R.color.transparent))
                tvPastOrder.setTextColor(resources.getColor(R.color.white))
                tvCurrentOrder.setTextColor(resources.getColor(R.color.colorAccent))
                getMyOrdersApi("past")
            }
        }
    }

    // Margins are passed as left, right, top, bottom
    fun setMagin(view: View, left: Int, right: Int, top: Int, bottom: Int) {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // setMargins expects left, top, right, bottom, so the arguments are reordered here;
        // assigning layoutParams back makes the view lay out again.
        layoutParams.setMargins(left, top, right, bottom)
        view.layoutParams = layoutParams
    }

    private fun getMyOrdersApi(type:String) {
        // With no connection nothing is sent, and the list, tab content and loader stay as they
        // were.
        if (isInternetConnected()) {
            showLoading()
            // Only the tab chosen last is shown: the request of the one before is dropped.
            ordersRequest?.dispose()
            ordersRequest = repo.api
                .getMyOrdersApi(repo.pref.languageCode,repo.pref.getUser_id()!!, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideLoading()
                        // Only HTTP 200 counts as success; any other code is parsed by
                        // ApiClient.getError, with "Server Error" as the fallback, and its message
                        // is shown in a dialog.
                        if (response.code() == 200) {
                            val myOrderListResponse = response.body()!!
                            // On an empty payload only visibility changes, and orderList keeps its
                            // earlier items.
                            if (myOrderListResponse.payload.size>0){
                                emptyOrderMsg.visibility=View.GONE
                                rvLiveJob.visibility=View.VISIBLE
                                orderList.clear()
                                orderList.addAll(myOrderListResponse.payload)
                                // A new adapter is built on each load, tagged "myorder" and given
                                // the tab type, so the rows know which tab they belong to.
                                liveJobAdapter = LiveJobAdapter(
                                    orderList,
                                    "myorder",
                                    type,
                                    repo
                                )
                                rvLiveJob.adapter = liveJobAdapter
                                liveJobAdapter.setLiveJobOnClick(this)
                            }else{
                                rvLiveJob.visibility=View.GONE
                                emptyOrderMsg.visibility=View.VISIBLE
                            }
                        } else {
                            val errorResponse = ApiClient.getError(
                                response, "Server Error"
                            )
                            msgDialog(errorResponse.error.message)
                        }
                    },
                    { e ->
                        Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                        hideLoading()
                    }).also { disposables.add(it) }
        }
    }

    /**
     * position indexes orderList directly, and type must be non-null or the call throws.
     */
    override fun onLiveJobSelected(position: Int, type: String?) {
        replaceFragment(
            JobDetailsFragment(
                orderList.get(
                    position
                ), "myorder",type!!
            ), true
        )
    }
}

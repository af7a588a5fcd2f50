/*
 * Drives the live jobs screen, which has a duty switch and, while the partner is online, a list of
 * orders plus a summary of total orders and earnings. After the view is created, the lifecycle
 * callback wires the header, the labels and the click listeners, then loads the duty status from
 * the server or toggles it. Both status calls update the switch image, the status text, list
 * visibility and the shared Constants.IS_ONLINE flag, and an online result also starts the
 * earnings and orders requests. Each Rx subscription is added to the inherited disposables and
 * handled on the main thread.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.util.Constants
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.adapter.LiveJobAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import java.util.Locale

/**
 * toFrom is read once when the view is created: "stopduty" (any case) flips the duty status at
 * once, and any other value only loads it. A screen the system recreates gets "", so it does not
 * flip the status a second time.
 */
class HomeFragment(var toFrom:String = "") : BaseFragment(), View.OnClickListener,LiveJobAdapter.jobLiveJobModelOnClick {
    /**
     * Assigned in onCreateView and returned as the root view; the other methods look views up
     * through requireView() instead.
     */
    lateinit var homeView: View
    lateinit var liveJobAdapter: LiveJobAdapter
    /**
     * Backs the list adapter, so a position reported by a tap indexes straight into this list.
     */
    var orderList = ArrayList<OrdersApiResponse.Payload>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        homeView = inflater.inflate(R.layout.fragment_home, container, false)
        return homeView
    }

    /**
     * Labels are set before setSwitch, so tvStatus first shows the offline text until a status
     * response overwrites it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setHeader()
        setLabels()
        setSwitch()
    }

    // Coming from "stopduty" toggles the current duty status; otherwise the status is just loaded
    fun setSwitch(){
        // Each value is sent as a text/plain request body; the empty-string prefix turns the
        // stored value into its string form before it is wrapped.
        val languageCode = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.languageCode)
        val _user_id = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.getUser_id())
        val offlineStatus = RequestBody.create("text/plain".toMediaTypeOrNull(), "offline")
        val onlineStatus = RequestBody.create("text/plain".toMediaTypeOrNull(), "online")

        if (toFrom.equals("stopduty",true)){
            // The request always asks for the opposite of the current flag: if IS_ONLINE is true,
            // "offline" is sent, and otherwise "online".
            if (Constants.IS_ONLINE){
                updateDutyStatusApi(languageCode,_user_id,offlineStatus)
            }else{
                updateDutyStatusApi(languageCode,_user_id,onlineStatus)
            }
        }else{
            getProfileOnlineStatusApi()
        }


    }
    override fun onClick(v: View?) {
        // Only the menu icon is routed through this listener; the notification icon and the switch
        // use their own lambdas.
        when (v!!.getId()) {
            R.id.imgLeftIcon -> {
                (context as HomeActivity).findViewById<DrawerLayout>(R.id.drawerLayout)
                    .openDrawer(Gravity.START)
            }
        }
    }

    private fun initView() {
        // The stored login flag is a string, so only the exact text "true" triggers the profile
        // refresh on the activity.
        if (repo.pref.isLogin().equals("true")) {
            (activity as HomeActivity).updateProfile()
        }
        setOnClickListeners()
    }


    private fun setLabels() {

        // Each call passes the view, a type tag, an English default and the stored label for a
        // key; setTexts decides which text is shown.
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvStatus),"TEXTVIEW","You are offline",repo.pref.getLabel("LBL_LIVE_JOBS_YOU_ARE_OFFLINE"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvTotalOrder),"TEXTVIEW","Total Orders",repo.pref.getLabel("LBL_HOME_TOTAL_ORDERS"))
        // The message's current layout text serves as its default, so no English string is
        // hardcoded for it.
        baseActivity!!.setTexts(requireView().findViewById(R.id.emptyOrderMsg),"TEXTVIEW",requireView().findViewById<TextView>(R.id.emptyOrderMsg).text.toString(),repo.pref.getLabel("LBL_HOME_NO_ORDER_AVAILBALE"))

    }


    private fun setOnClickListeners() {
        requireView().findViewById<ImageView>(R.id.imgLeftIcon).setOnClickListener(this)
        // The switch is made visible here because its visibility is not set anywhere else in this
        // file.
        requireView().findViewById<ImageView>(R.id.imgSwitch).visibility = View.VISIBLE

        // IS_ONLINE is read when the tap happens, so each tap requests the opposite of the last
        // status a response recorded, exactly as the stopduty path does.
        requireView().findViewById<ImageView>(R.id.imgSwitch).setOnClickListener {

            val languageCode = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.languageCode)
            val _user_id = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.getUser_id())
            val offlineStatus = RequestBody.create("text/plain".toMediaTypeOrNull(), "offline")
            val onlineStatus = RequestBody.create("text/plain".toMediaTypeOrNull(), "online")
            if (Constants.IS_ONLINE){
                updateDutyStatusApi(languageCode,_user_id,offlineStatus)
            }else{
                updateDutyStatusApi(languageCode,_user_id,onlineStatus)
            }
        }


    }


    private fun setHeader() {
        // The notification icon is shown and opens NotificationFragment through replaceFragment.
        requireView().findViewById<ImageView>(R.id.imgNotification).visibility = VISIBLE
        requireView().findViewById<ImageView>(R.id.imgNotification).setOnClickListener {
            replaceFragment(NotificationFragment(), true)
        }

        // Sets the title and swaps the left icon to a menu glyph, which onClick uses to open the
        // activity's drawer.
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvTitle),"TEXTVIEW","Live Jobs",repo.pref.getLabel("SH_LIVE_JOBS"))
        requireView().findViewById<ImageView>(R.id.imgLeftIcon)
            .setImageResource(R.drawable.ic_menu_black_24dp)
    }

    /**
     * The type argument is ignored; only the position is used, and it must still be valid for
     * orderList.
     */
    override fun onLiveJobSelected(position: Int, type: String?) {
        Log.e("orderList ","orderList ===>"+orderList)
        // The job is passed along with the literal strings "home" and "null", which match the
        // values given to the adapter.
        replaceFragment(JobDetailsFragment(orderList.get(position),"home","null"),true)
    }

    /**
     * Reads the duty status without changing it; unlike updateDutyStatusApi, it does not write the
     * status to prefs.
     */
    private fun getProfileOnlineStatusApi() {
        if (isInternetConnected()) {
            showLoading()
            repo.api.getDisplayProfileApi(repo.pref.languageCode,repo.pref.getUser_id()!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // Only HTTP 200 counts as success; any other code is parsed by
                    // ApiClient.getError and shown in a dialog.
                    if (response.code() == 200) {
                        // Any status other than "online", ignoring case, is treated as offline
                        // here, so an unexpected value hides the list.
                        if (response.body()!!.payload.availabilityStatus.equals("online", true)) {

                            baseActivity!!.setTexts(requireView().findViewById(R.id.tvStatus),"TEXTVIEW","You are online",repo.pref.getLabel("LBL_LIVE_JOBS_YOU_ARE_ONLINE"))

                            requireView().findViewById<ImageView>(R.id.imgSwitch)
                                .setImageResource(R.drawable.ic_switch_on)
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                VISIBLE
                            // The flag is set before the follow-up requests start and before the
                            // activity's dutyStatus is called.
                            Constants.IS_ONLINE = true
                            // Earnings load with no loading indicator, while the orders call shows
                            // its own, so the two requests run at the same time.
                            getEarnJobApi()
                            getOrdersApi()
                            (activity as HomeActivity).dutyStatus()
                        } else {

                            baseActivity!!.setTexts(requireView().findViewById(R.id.tvStatus),"TEXTVIEW","You are offline",repo.pref.getLabel("LBL_LIVE_JOBS_YOU_ARE_OFFLINE"))
                            requireView().findViewById<ImageView>(R.id.imgSwitch)
                                .setImageResource(R.drawable.ic_switch_off)
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                View.GONE
                            Constants.IS_ONLINE = false
                            (activity as HomeActivity).dutyStatus()
                        }
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e ->
                    Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                    hideLoading()
                }
                ).also { disposables.add(it) }
        }
    }

    /**
     * The status defaults to null, but the !! below requires a value; both callers pass "online"
     * or "offline".
     */
    private fun updateDutyStatusApi(codeBody: RequestBody?, _user_id: RequestBody?,
                                    _availability_status: RequestBody?=null) {
        if (isInternetConnected()) {
            showLoading()
            // The three parts are sent as multipart fields, and a null argument throws at the !!
            // before any request is made.
            repo.api.updateProfileOnlineStatusApi(codeBody!!, _user_id!!,_availability_status!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.code() == 200) {
                        // The status the server returns is saved to prefs before the UI is
                        // updated, even if it is neither offline nor online.
                        repo.pref.setAvailability_status(response.body()!!.payload.availabilityStatus)
                        // Offline is checked first; a value that is neither "offline" nor "online"
                        // leaves the switch, the list and IS_ONLINE unchanged.
                        if (response.body()!!.payload.availabilityStatus.equals("offline", true)) {
                            baseActivity!!.setTexts(requireView().findViewById(R.id.tvStatus),"TEXTVIEW","You are offline",repo.pref.getLabel("LBL_LIVE_JOBS_YOU_ARE_OFFLINE"))

                            requireView().findViewById<ImageView>(R.id.imgSwitch)
                                .setImageResource(R.drawable.ic_switch_off)
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                View.GONE
                            Constants.IS_ONLINE = false
                            (activity as HomeActivity).dutyStatus()
                        } else {
                            // The online branch does the same work as in
                            // getProfileOnlineStatusApi: switch on, list shown, flag set, totals
                            // and orders reloaded.
                            if (response.body()!!.payload.availabilityStatus.equals("online", true)) {
                                baseActivity!!.setTexts(requireView().findViewById(R.id.tvStatus),"TEXTVIEW","You are online",repo.pref.getLabel("LBL_LIVE_JOBS_YOU_ARE_ONLINE"))

                                requireView().findViewById<ImageView>(R.id.imgSwitch)
                                    .setImageResource(R.drawable.ic_switch_on)
                                requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                    VISIBLE
                                Constants.IS_ONLINE = true
                                getEarnJobApi()
                                getOrdersApi()
                                (activity as HomeActivity).dutyStatus()
                            }
                        }
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e ->
                    hideLoading()
                    // Unlike the other calls, a failure here is shown to the user in a dialog
                    // instead of only being logged.
                    msgDialog("" + e.localizedMessage)
                }).also { disposables.add(it) }
        }
    }

    /**
     * Fills the list when the partner is online; it is only started after a status response says
     * "online".
     */
    private fun getOrdersApi() {
        if (isInternetConnected()) {
            showLoading()
            repo.api.getOrdersApi(repo.pref.languageCode,repo.pref.getUser_id()!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.code() == 200) {
                        // An empty payload hides the list and shows the empty message; orderList
                        // keeps its old contents in that case.
                        if (response.body()!!.payload.size > 0) {
                            requireView().findViewById<TextView>(R.id.emptyOrderMsg).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                VISIBLE
                            // The list is cleared and refilled so that tap positions match the
                            // newest response.
                            orderList.clear()
                            orderList.addAll(response.body()!!.payload)
                            // A new adapter is built for every non-empty response instead of
                            // notifying the old one.
                            liveJobAdapter = LiveJobAdapter(orderList,"home","null",repo)
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).adapter = liveJobAdapter
                            // The tap callback is registered on the new adapter, so taps reach
                            // onLiveJobSelected.
                            liveJobAdapter.setLiveJobOnClick(this)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rvLiveJob).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.emptyOrderMsg).visibility = VISIBLE
                        }
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e ->
                    Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                    hideLoading()
                }
                ).also { disposables.add(it) }
        }
    }

    /**
     * Loads the totals shown above the list; it shows no loading indicator and shows an error
     * dialog only for a non-200 response.
     */
    private fun getEarnJobApi() {
        if (isInternetConnected()) {
            repo.api.getEarnJobApi(repo.pref.languageCode,repo.pref.getUser_id()!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code() == 200) {
                        requireView().findViewById<TextView>(R.id.tvTotalOrderCount).text =
                            response.body()!!.payload.totalOrders.toString()
                        // Earnings are formatted with two decimals under Locale.US, so the
                        // separator is always a dot; for example, currency "$" and 12.5 give "$
                        // 12.50".
                        requireView().findViewById<TextView>(R.id.tvTodayPrice).text =
                            "" + response.body()!!.payload.defaultCurrency + " " + String.format(Locale.US,"%.2f",response.body()!!.payload.totalEarn)

                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e ->
                    Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                }
                ).also { disposables.add(it) }
        }
    }
}

/*
 * Lets a partner choose how a driver is assigned to an order, for pickup or for delivery. The
 * fragment is built with either an order-action payload or a my-orders payload, plus two route
 * strings. toFrom decides which payload supplies the order and which path the manual choice takes.
 * toFromBack decides which screen replaces this one after an automatic assignment succeeds. The
 * two tick rows set the manually/automatically flags, and the assign button reads them to either
 * open AssignDriverFragment or call the order-action API with assign type "auto".
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_order_assign.*

class OrderAssignFragment(
    var payload: OrderActionApiResponse.Payload? = null,
    var payloadMyOrder: OrdersApiResponse.Payload? = null,
    var toFrom:String = "",
    var toFromBack:String = "",
    var assignDelivered:Boolean = false,
) : BaseFragment(), View.OnClickListener {
    lateinit var orderAssignView: View
    // Manual is the default choice; the two tick handlers always set these flags as a pair, so
    // after any click exactly one of them is true.
    var manually = true
    var automatically = false

    // The system recreates this screen with no arguments; the saved state gives back the order,
    // where it was opened from, and whether it assigns the delivery.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Gson reads back the saved text "null" as null, so a payload that was absent when the
            // state was saved stays null here.
            payload = Gson().fromJson(it.getString("payload"), OrderActionApiResponse.Payload::class.java)
            payloadMyOrder = Gson().fromJson(it.getString("payloadMyOrder"), OrdersApiResponse.Payload::class.java)
            toFrom = it.getString("toFrom", "")
            toFromBack = it.getString("toFromBack", "")
            assignDelivered = it.getBoolean("assignDelivered")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Gson writes a null payload as the text "null", which onCreate turns back into null.
        outState.putString("payload", Gson().toJson(payload))
        outState.putString("payloadMyOrder", Gson().toJson(payloadMyOrder))
        outState.putString("toFrom", toFrom)
        outState.putString("toFromBack", toFromBack)
        outState.putBoolean("assignDelivered", assignDelivered)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        orderAssignView = inflater.inflate(R.layout.fragment_order_assign, container, false)
        return orderAssignView
    }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            setLabels()
        }

        private fun setLabels() {
            baseActivity!!.setTexts(
                tvAssignOrderLBL,
                "TEXTVIEW",
                "Assign Order",
                repo.pref.getLabel("SH_ASSIGN_ORDER")
            )

            baseActivity!!.setTexts(
                tvManually, "TEXTVIEW",
                "Manually",
                repo.pref.getLabel("LBL_ASSIGN_DRIVER_MANUALLY")
            )
            baseActivity!!.setTexts(
                tvAutomatically, "TEXTVIEW",
                "Automatically",
                repo.pref.getLabel("LBL_ASSIGN_DRIVER_AUTOMATICALLY")
            )


            // assignDelivered only changes the button label here; the same flag also picks the API
            // action and is passed on to AssignDriverFragment.
            if (assignDelivered){
                baseActivity!!.setTexts(
                    tvAssign, "TEXTVIEW",
                    "Assign For Deliver",
                    repo.pref.getLabel("LBL_JOB_DETAIL_ASSIGN_FOR_DELIVER")
                )
            }else{
                baseActivity!!.setTexts(
                    tvAssign, "TEXTVIEW",
                    "Assign For Pick Up",
                    repo.pref.getLabel("LBL_ASSIGN_DRIVER_ASSIGN_FOR_PICK_UP")
                )
            }

        }

        private fun initView() {
            setOnClickListeners()
        }

        private fun setOnClickListeners() {
            imgBack.setOnClickListener(this)
            tvAssign.setOnClickListener(this)
            llManually.setOnClickListener(this)
            llAutomatically.setOnClickListener(this)
        }


        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.imgBack -> {
                    baseActivity!!.onBackPressed()
                }
                R.id.tvAssign -> {

                    if (!manually && !automatically){
                        msgDialog(repo.pref.getLabel("MSG_ORDER_ASSIGN_PLEASE_SELECT_ASSIGN_TYPE"))
                    }else if (manually && !automatically){
                        // The manual route matches "jobdetails" exactly but "orderpreparing"
                        // ignoring case, and does nothing for any other toFrom value; each branch
                        // passes only the payload its source supplies, and its !! throws if that
                        // payload is null.
                        if (toFrom == "jobdetails"){
                            replaceFragment(AssignDriverFragment(null, payloadMyOrder!!, "jobdetails", assignDelivered), true, false)

                        }else if (toFrom.equals("orderpreparing", ignoreCase = true)){
                            replaceFragment(AssignDriverFragment(payload!!, null, "orderpreparing", assignDelivered), true, false)
                        }
                    }else if (!manually && automatically){
                        // Pickup sends action "assign" and delivery sends "assign_for_deliver";
                        // both use assign type "auto".
                        if (!assignDelivered){
                            getOrderAssignApi("assign","auto")

                        }else{
                            getOrderAssignApi("assign_for_deliver","auto")

                        }
                    }
                }
                R.id.llManually -> {
                    manually = true
                    automatically = false
                    imgTickAutomatically.visibility = View.GONE
                    imgTickManually.visibility = View.VISIBLE
                }
                R.id.llAutomatically -> {
                    manually = false
                    automatically = true
                    imgTickManually.visibility = View.GONE
                    imgTickAutomatically.visibility = View.VISIBLE
                }
            }
        }


    // Does nothing when offline. The order id comes from payloadMyOrder when toFrom is
    // "jobdetails" in any letter case, and from payload otherwise, so the matching payload must be
    // non-null. The last two arguments are sent as empty strings. The request runs on the io
    // scheduler and its result is handled on the main thread, where views and fragment
    // transactions may be touched. The subscription is added to disposables.
    private fun getOrderAssignApi(action:String,assignType: String) {
        if (isInternetConnected()) {
            showLoading()
            repo.api.orderActionApi(
                repo.pref.languageCode,
                repo.pref.getUser_id()!!,
                if (toFrom.equals("jobdetails", ignoreCase = true)) payloadMyOrder!!.orderId else payload!!.orderId,
                action,
                assignType,
                "",
                ""
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    hideLoading()
                    // On HTTP 200 the screen named by toFromBack replaces this one; for example
                    // "MyOrder" matches "myorder" and opens MyOrderFragment, while any other value
                    // only hides the loader and leaves this screen open.
                    if (response!!.code() == 200) {
                        if (toFromBack.equals("myorder", ignoreCase = true)) {
                            replaceFragment(MyOrderFragment("",""), false, true)
                        } else if (toFromBack.equals("home", ignoreCase = true)) {
                            (replaceFragment(HomeFragment("orderassign"), false, true))
                        }
                    } else {
                        // Any other status shows the error message that ApiClient.getError
                        // extracts from the response, with "Server Error" passed to it as well.
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer { e ->
                    Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                    // A failed request is logged and shown, and the loader hidden.
                    hideLoading()
                    // Prefixing "" turns a null localizedMessage into the text "null" instead of
                    // passing null to the dialog.
                    msgDialog("" + e.localizedMessage)
                }).also { disposables.add(it) }
        }
    }
    }

/*
 * Shows the delivery staff for one order and lets the user assign one of them to pick up or
 * deliver it. When the view is created it requests the staff list, fills a RecyclerView through
 * AssignDriverAdapter and registers itself as that adapter's click callback. A tap on a staff row
 * sends the order action request with that staff id. On success the screen is replaced by one
 * chosen from toFrom. The order id comes from payloadMyOrder when toFrom is "jobdetails" and from
 * payload otherwise, so the matching payload must be set before a row is tapped.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.DeliveryStaffListApiResponse
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.view.adapter.AssignDriverAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * payload and payloadMyOrder are alternative sources of the order id. toFrom is compared, ignoring
 * case, with "jobdetails" and "orderpreparing". assignDelivered switches the action to
 * "assign_for_deliver" and is also passed to the adapter.
 */
class AssignDriverFragment(
    var payload: OrderActionApiResponse.Payload? = null,
    var payloadMyOrder: OrdersApiResponse.Payload? = null,
    var toFrom:String = "",
    var assignDelivered: Boolean = false
) : BaseFragment(), View.OnClickListener, AssignDriverAdapter.assignDriverOnClick {

    lateinit var assignDriverView : View

    /**
     * This list is handed to the adapter. It is cleared and refilled on each successful non-empty
     * response rather than replaced.
     */
    var deliveryStaffList = ArrayList<DeliveryStaffListApiResponse.Payload>()
    /**
     * This is set only when a non-empty list arrives. After an empty, failed or skipped request it
     * stays uninitialized.
     */
    lateinit var  assignDriverAdapter : AssignDriverAdapter

    // The system recreates this screen with no arguments; the saved state gives back the order,
    // where it was opened from, and whether it assigns the delivery.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // A null payload is saved as the JSON text null, which Gson reads back as null, so an
            // unset payload stays unset after recreation.
            payload = Gson().fromJson(it.getString("payload"), OrderActionApiResponse.Payload::class.java)
            payloadMyOrder = Gson().fromJson(it.getString("payloadMyOrder"), OrdersApiResponse.Payload::class.java)
            toFrom = it.getString("toFrom", "")
            assignDelivered = it.getBoolean("assignDelivered")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("payload", Gson().toJson(payload))
        outState.putString("payloadMyOrder", Gson().toJson(payloadMyOrder))
        outState.putString("toFrom", toFrom)
        outState.putBoolean("assignDelivered", assignDelivered)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        assignDriverView = inflater.inflate(R.layout.fragment_assign_driver, container, false)
        return assignDriverView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        setLabels()
        // The staff list is requested each time the view is created, including when the screen
        // comes back from the back stack.
        getAssignDeliverStaffListApi()

    }

    private fun setLabels() {
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvAssignDriver), "TEXTVIEW", "Assign Driver",
            repo.pref.getLabel("SH_ASSIGN_DRIVER"))

    }

    private fun initView() {

        setOnClickListeners()
    }

    //    BtnClick Listener Set
    private fun setOnClickListeners() {
        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.imgBack -> {
                baseActivity!!.onBackPressed()
            }
        }
    }

    private fun getAssignDeliverStaffListApi() {
        // Without a connection nothing happens: no loader, no message, and the list and empty text
        // keep their layout defaults.
        if (isInternetConnected()) {
            showLoading()
            repo.api.getAssignDeliverStaffListApi(repo.pref.languageCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Response<DeliveryStaffListApiResponse>> {
                    override fun accept(response: Response<DeliveryStaffListApiResponse>) {
                        hideLoading()
                        // Only code 200 counts as success. Any other code shows the server's error
                        // message, with "Server Error" as the fallback. On 200 the body is assumed
                        // non-null.
                        if (response.code() == 200) {
                            if (!response.body()!!.payload.isEmpty()) {
                                // The empty message and the list are toggled in opposite
                                // directions, so exactly one of them is visible after a response.
                                requireView().findViewById<TextView>(R.id.emptyAssignMsg).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rvAssignDriver).visibility = View.VISIBLE
                                deliveryStaffList.clear()
                                deliveryStaffList.addAll(response.body()!!.payload)
                                assignDriverAdapter = AssignDriverAdapter(
                                    deliveryStaffList, repo, assignDelivered
                                )
                                requireView().findViewById<RecyclerView>(R.id.rvAssignDriver).adapter = assignDriverAdapter
                                // Row taps reach onAssignDriverSelected only after this callback
                                // is set on the new adapter.
                                assignDriverAdapter.setAssignDriverOnClick(this@AssignDriverFragment)
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.rvAssignDriver).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.emptyAssignMsg).visibility = View.VISIBLE
                            }

                        } else {
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }
                    }
                }, object: Consumer<Throwable> {
                    // Network and parsing failures are only logged and the loader hidden. The user
                    // sees no message and the list keeps its previous state.
                    override fun accept(throwable: Throwable) {
                        Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                        hideLoading()
                    }
                }).also { disposables.add(it) }
        }
    }

    /**
     * The action depends on assignDelivered: false sends "assign" and true sends
     * "assign_for_deliver". Both use the "manually" assign type, and a tap sends the request at
     * once, without the confirmation in showDialog.
     */
    override fun onAssignDriverSelected(deliveryStaff: DeliveryStaffListApiResponse.Payload, position: Int) {
        if(!assignDelivered){
            getOrderAssignApi("assign", "manually", deliveryStaff.deliveryStaffId)
        }
        else{
            getOrderAssignApi("assign_for_deliver", "manually", deliveryStaff.deliveryStaffId)
        }

    }

    private fun getOrderAssignApi(
        action: String,
        assign_type: String,
        delivert_staff_id: String
    ) {
        if (isInternetConnected()) {
            showLoading()
            // The arguments are the language code, the stored user id (the !! throws if none is
            // stored), the order id, the action, the assign type, the staff id and an empty
            // trailing string.
            repo.api.orderActionApi(repo.pref.languageCode,
                repo.pref.getUser_id()!!,
                if (toFrom.equals("jobdetails", true)) payloadMyOrder!!.orderId else payload!!.orderId,
                action, assign_type, delivert_staff_id, ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Response<OrderActionApiResponse>> {
                    override fun accept(response: Response<OrderActionApiResponse>) {
                        hideLoading()
                        if (response.code() == 200) {

                            // After a successful assignment the next screen is added to the back
                            // stack. If toFrom matches neither value, success leaves this screen
                            // unchanged with no feedback.
                            if (toFrom.equals("jobdetails", true)) {
                                replaceFragment(MyOrderFragment("",""),
                                    addToBackStack = true
                                )
                            }
                            else if (toFrom.equals("orderpreparing", true)) {
                                replaceFragment(HomeFragment("assigndriver"),
                                    addToBackStack = true
                                )
                            }

                        } else {
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }
                    }
                }, object: Consumer<Throwable> {
                    // As with the list request, a failed action is only logged. The loader is
                    // hidden and the screen stays as it was.
                    override fun accept(throwable: Throwable) {
                        Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                        hideLoading()
                    }
                }).also { disposables.add(it) }
        }

    }

    /**
     * Shows a confirmation dialog whose message is a label looked up by key. Confirming runs the
     * same getOrderAssignApi call used for row taps. The cast fails if the fragment's context is
     * not an Activity.
     */
    fun showDialog(action: String, assign_type: String, delivertStaffId: String) {

        val dialog = Dialog(context as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.cutsom_dialog_layout)
        // The btOk button sends the order action. The btCancel button only closes the dialog.
        val btnCancel: Button = dialog.findViewById(R.id.btCancel)
        val btnOk: Button = dialog.findViewById(R.id.btOk)
        val tvMsg: TextView = dialog.findViewById(R.id.tvMsgInfo)
        tvMsg.text =
            repo.pref.getLabel("MSG_JOB_DETAIL_ARE_YOU_SURE_WANT_TO_ACCEPT_THIS_ORDER")
        // The request is started before the dialog closes. Its outcome is then handled only by the
        // request's own callbacks, not by the dialog.
        btnOk.setOnClickListener {
            getOrderAssignApi(action, assign_type, delivertStaffId)
            dialog.dismiss()

        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}

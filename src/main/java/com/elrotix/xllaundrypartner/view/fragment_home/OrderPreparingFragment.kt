/*
 * Shows one order that is being prepared: its status, date, order id, first cart item title,
 * customer name and photo. From here the partner can move the order on to driver assignment. The
 * payload comes from the constructor or, after the screen is recreated, from the JSON kept in the
 * saved state. The assign button opens OrderAssignFragment in pickup mode with this payload.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse

import kotlinx.android.synthetic.main.fragment_order_preparing.*

class OrderPreparingFragment(var payload: OrderActionApiResponse.Payload = Gson().fromJson("{}", OrderActionApiResponse.Payload::class.java)) : BaseFragment(), View.OnClickListener {
    lateinit var orderPreparingView: View
    // The system recreates this screen with no arguments; the saved state gives back the order.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { payload = Gson().fromJson(it.getString("payload"), OrderActionApiResponse.Payload::class.java) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("payload", Gson().toJson(payload))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        orderPreparingView = inflater.inflate(R.layout.fragment_order_preparing, container, false)
        return orderPreparingView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setLabels()
    }

    private fun setLabels() {
        baseActivity!!.setTexts(tvOrderPreparingLBL,"TEXTVIEW","Order Preparing",
            repo.pref.getLabel("SH_ORDER_PREPARING"))

        // The button always shows the pickup label, which matches the pickup mode (assignDelivered
        // false) that it opens.
        baseActivity!!.setTexts(tvAssign,"TEXTVIEW","Assign For Pick Up",
            repo.pref.getLabel("LBL_ASSIGN_DRIVER_ASSIGN_FOR_PICK_UP"))
    }

    private fun initView() {
        setOnClickListeners()
        // Runs from onViewCreated, so the synthetic views are already inflated; every text is
        // taken directly from payload fields.
        tvNewOrderStatus.text = payload.status
        tvOrderId.text = payload.customerId
        tvDateTime.text = payload.displayDate
        tvOrderId.text = payload.orderId
        // Needs at least one cart entry: index 0 is read, and an empty cartInfo throws here.
        tvWashFold.text = payload.cartInfo[0].title
        tvName.text = payload.name

        // Glide ties the request to the activity's lifecycle and shows ic_user both while the
        // picture loads and when it fails to load.
        Glide
            .with(requireActivity())
            .load(payload.profilePicture)
            .error(R.drawable.ic_user)
            .placeholder(R.drawable.ic_user)
            .into(imgProfile);
    }

    private fun setOnClickListeners() {
        imgBack.setOnClickListener(this)
        tvAssign.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> {
                baseActivity!!.onBackPressed()
            }
            R.id.tvAssign -> {
                // Opens the assign screen in pickup mode. "orderpreparing" makes it read this
                // payload, and "home" returns to Live Jobs after automatic assignment, as the
                // manual route does.
                replaceFragment(OrderAssignFragment(payload,null,"orderpreparing","home",false), true)

            }
        }
    }

}

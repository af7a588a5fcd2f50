package com.elrotix.xllaundrypartner.view.fragment_home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.AmountJosn
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import com.elrotix.xllaundrypartner.view.adapter.JobDetailsMainAdapter
import com.elrotix.xllaundrypartner.view.adapter.StoreImageAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_job_details.*

class JobDetailsFragment(
    var payload: OrdersApiResponse.Payload = Gson().fromJson("{}", OrdersApiResponse.Payload::class.java),
    var toFrom: String = "",
    var type: String = ""
) : BaseFragment(),
    OnClickListener,
    JobDetailsMainAdapter.jobDetailsModelOnClick,
    StoreImageAdapter.imageOnClick {

    lateinit var jobDetailsView: View
    lateinit var jobDetailsMainAdapter: JobDetailsMainAdapter
    // JSON array of AmountJosn entries, rebuilt by ChangeAmountData and sent unchanged by
    // getChangeCartPriceApi; it stays an empty string until the first rebuild.
    var addOnCategoryData = ""
    // Service flags filled in by checkServices from each cart entry's serviceCode. checkServices
    // only ever sets them to true, so calling it again never clears one.
    var isWELL_HEELED = false
    var isLA_LA_SIGNATURE = false
    // True when the cart has ECO_DRY_CLEAN or ALTERATION and has neither LA_LA_SIGNATURE nor
    // WELL_HEELED, whatever order the entries are in. When true, no weight is asked for or sent.
    var isEco_Alter = false
    // Handed to JobDetailsMainAdapter when it is built. It is set to false only on the "myorder"
    // path, which runs before setAdapter.
    var isWeightDisplay = true
    var isALTERATION = false
    var isECO_DRY_CLEAN = false
    // Set by cartCalculation and sent as the new order total by getChangeCartPriceApi.
    var totalFinal = 0.0
    // Sum of the entered add-on amounts. In the action-button handler, a value above zero sends
    // the changed cart price before the payment request.
    var addOnExtraAmount = 0.0
    var subTotal: Double = 0.0
    // Total itemCount of the items that have no usable amount, counted by cartCalculation; it is
    // only logged.
    var itemAddedCount: Int = 0
    // Request code passed with every CALL_PHONE permission request made on this screen.
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE: Int = 1
    // Extra charge for the last weight the server priced; cartCalculation adds it into totalFinal.
    // It keeps its old value when the field is cleared or a request fails.
    var extraWeightCharge: Double = 0.0
    // Handle of the weight-price request in flight, kept so that a newer weight can dispose of it.
    var weightRequest: Disposable? = null
    var min_required_weight = ""
    var arrayList = ArrayList<AmountJosn>()


    // Created empty with the fragment and filled in by setAdapter only when the order has images.
    val imageAdapter = StoreImageAdapter(arrayListOf())

    // The system recreates this screen with no arguments; the saved state gives back the order
    // and where it was opened from.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            payload = Gson().fromJson(it.getString("payload"), OrdersApiResponse.Payload::class.java)
            toFrom = it.getString("toFrom", "")
            type = it.getString("type", "")
        }
    }

    // The three keys written here are the ones onCreate reads back. Because adapter edits go into
    // payload itself, entered weights and amounts are kept too.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("payload", Gson().toJson(payload))
        outState.putString("toFrom", toFrom)
        outState.putString("type", type)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        jobDetailsView = inflater.inflate(R.layout.fragment_job_details, container, false);
        return jobDetailsView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initView also registers the click listeners, and checkServices must set
        // its flags before the card visibility block further down reads them.
        initView()
        setHeader()
        setLabels()
        checkServices()
        Log.e("payload ", "payload ===>" + payload)
        // Customer name, address and photo are filled in for every path; some of the status
        // branches below set the same values again.
        tvCustomerName.text = payload.customerName
        tvCustomerAddress.text = payload.location
        Glide.with(requireActivity()).load(payload.customerProfile).error(R.drawable.ic_user)
            .placeholder(R.drawable.ic_user).into(
                imgCustomerProfile
            )
        // From home the button is always shown. A pending order with isNone is relabelled "Arrived
        // At Shop"; any other status keeps the "Assign For Pick Up" label from setLabels.
        if (toFrom.equals("home", true)) {
            tvAssign.visibility = View.VISIBLE
            if (payload.status.equals("pending", true) && payload.isNone) {
                baseActivity!!.setTexts(
                    tvAssign,
                    "TEXTVIEW",
                    "Arrived At Shop",
                    repo.pref.getLabel("LBL_JOB_DETAIL_ARRIVED_AT_SHOP")
                )
            } else {
                tvAssign.visibility = View.VISIBLE
                tvCustomerName.text = payload.customerName
                tvCustomerAddress.text = payload.location
                Glide.with(requireActivity()).load(payload.customerProfile)
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user).into(
                        imgCustomerProfile
                    )
            }

        } else if (toFrom.equals("myorder", true)) {
            // From "myorder" the reason card starts hidden and the adapter is built without the
            // weight display. The card block below can show the reason card again for orders at
            // the shop.
            cardAddReason.visibility = View.GONE
            isWeightDisplay = false
            // With an empty or null status none of the branches run, so tvAssign keeps the
            // visibility it had.
            if (!payload.status.isNullOrEmpty()) {
                tvAssign.visibility = View.VISIBLE
                if (payload.status.equals("confirmed", true)) {

                    baseActivity!!.setTexts(
                        tvAssign,
                        "TEXTVIEW",
                        "Assign For Deliver",
                        repo.pref.getLabel("LBL_JOB_DETAIL_ASSIGN_FOR_DELIVER")
                    )
                    tvCustomerName.text = payload.customerName
                    tvCustomerAddress.text = payload.location
                    Glide.with(requireActivity()).load(payload.customerProfile)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgCustomerProfile
                        )

                } else if (payload.status.equals("inprocess", true)) {
                    // While the order is in process or picked up there is no action button; only
                    // the pickup staff member's name and photo are shown.
                    tvAssign.visibility = View.GONE
                    llDeliveryInfo.visibility = View.VISIBLE
                    tvName.text = payload.pickupStaffDetails.name
                    Glide.with(requireActivity()).load(payload.pickupStaffDetails.profilePicture)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgProfile
                        )
                } else if (payload.status.equals("pickedup", true)) {
                    tvAssign.visibility = View.GONE
                    llDeliveryInfo.visibility = View.VISIBLE
                    tvName.text = payload.pickupStaffDetails.name
                    Glide.with(requireActivity()).load(payload.pickupStaffDetails.profilePicture)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgProfile
                        )

                } else if (payload.status.equals("at_the_shop", true)) {
                    // At the shop the button becomes "Request Confirmation", and tapping it goes
                    // through the price and weight checks in onClick.
                    llDeliveryInfo.visibility = View.VISIBLE
                    baseActivity!!.setTexts(
                        tvAssign,
                        "TEXTVIEW",
                        "Request Confirmation",
                        repo.pref.getLabel("LBL_JOB_DETAIL_REQUEST_CONFORMATION")
                    )
                    tvName.text = payload.pickupStaffDetails.name
                    Glide.with(requireActivity()).load(payload.pickupStaffDetails.profilePicture)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgProfile
                        )
                    tvCustomerName.text = payload.customerName
                    tvCustomerAddress.text = payload.location
                    Glide.with(requireActivity()).load(payload.customerProfile)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgCustomerProfile
                        )
                } else if (payload.status.equals("ready", true) && payload.isNone) {
                    // "ready" counts only together with isNone; a ready order without it falls
                    // through to the last branch.
                    llDeliveryInfo.visibility = View.VISIBLE
                    cardAddReason.visibility = View.GONE
                    baseActivity!!.setTexts(
                        tvAssign,
                        "TEXTVIEW",
                        "Delivered",
                        repo.pref.getLabel("LBL_MY_ORDERS_DELIVERED")
                    )
                    tvCustomerName.text = payload.customerName
                    tvCustomerAddress.text = payload.location
                    Glide.with(requireActivity()).load(payload.customerProfile)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user).into(
                            imgCustomerProfile
                        )

                } else {
                    // Every other status, including ready without isNone, hides both the delivery
                    // info and the action button.
                    llDeliveryInfo.visibility = View.GONE
                    tvAssign.visibility = View.GONE

                }
            }
        }

        // Built only after the status branches, because the "myorder" branch may have set
        // isWeightDisplay to false and the adapter takes that value when it is created.
        setAdapter()

        // Outside the at_the_shop status both cards are hidden. At the shop the reason card goes
        // with priced services and the weight card with LA_LA_SIGNATURE or WELL_HEELED. For
        // example, a cart with only WELL_HEELED shows weight alone, WELL_HEELED plus ALTERATION
        // shows both, and a cart with none of the four codes shows reason alone.
        if (!isEco_Alter) {
            if (payload.status.equals("at_the_shop", true)) {
                // An isNone order opened from anywhere but "myorder" shows neither card, even at
                // the shop.
                if (payload.isNone) {
                    if (toFrom.equals("myorder", true)) {
                        if (!isALTERATION && !isECO_DRY_CLEAN && !isLA_LA_SIGNATURE && !isWELL_HEELED) {
                            cardAddReason.visibility = View.VISIBLE
                            cvWeight.visibility = View.GONE
                        } else if (!isLA_LA_SIGNATURE && !isWELL_HEELED) {
                            cardAddReason.visibility = View.VISIBLE
                            cvWeight.visibility = View.GONE

                        } else if (!isALTERATION && !isECO_DRY_CLEAN && (isLA_LA_SIGNATURE || isWELL_HEELED)) {
                            cardAddReason.visibility = View.GONE
                            cvWeight.visibility = View.VISIBLE
                        } else {
                            cardAddReason.visibility = View.VISIBLE
                            cvWeight.visibility = View.VISIBLE
                        }

                    } else {
                        cvWeight.visibility = View.GONE
                        cardAddReason.visibility = View.GONE
                    }
                } else {
                    if (!isALTERATION && !isECO_DRY_CLEAN && !isLA_LA_SIGNATURE && !isWELL_HEELED) {
                        cardAddReason.visibility = View.VISIBLE
                        cvWeight.visibility = View.GONE
                    } else if (!isLA_LA_SIGNATURE && !isWELL_HEELED) {
                        cardAddReason.visibility = View.VISIBLE
                        cvWeight.visibility = View.GONE

                    } else if (!isALTERATION && !isECO_DRY_CLEAN && (isLA_LA_SIGNATURE || isWELL_HEELED)) {
                        cardAddReason.visibility = View.GONE
                        cvWeight.visibility = View.VISIBLE
                    } else {
                        cardAddReason.visibility = View.VISIBLE
                        cvWeight.visibility = View.VISIBLE
                    }
                }
            } else {
                cardAddReason.visibility = View.GONE
                cvWeight.visibility = View.GONE
            }
        } else {
            // For eco or alteration-only carts, the reason card shows only at the shop.
            if (payload.status.equals("at_the_shop", true)) {
                cardAddReason.visibility = View.VISIBLE
            } else {
                cardAddReason.visibility = View.GONE
                cvWeight.visibility = View.GONE
            }
            // Runs after both branches, so such a cart never shows the weight card.
            cvWeight.visibility = View.GONE
        }

        // Every non-empty edit starts its own price request, so typing "12" sends one for "1" and
        // one for "12"; each drops the one before, so extraWeightCharge is that of the last weight.
        // Clearing the field sends nothing and leaves the previous charge in place.
        edtWeight.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    getUpdatePriceAfterWeightApi(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    // Rebuilds the add-on list and its sum from the current cart. Both are reset first, so
    // repeated taps do not double-count. The sum adds each amount once, not multiplied by
    // itemCount, and only decides which branch tvAssign takes. The JSON in addOnCategoryData is
    // what gets sent. A non-numeric amount, such as a lone ".", adds 0.
    private fun ChangeAmountData() {
        arrayList.clear()
        addOnExtraAmount = 0.0
        if (payload.cartInfo.size > 0) {
            for (cartList in payload.cartInfo) {
                for (serviceData in cartList.items) {
                    // TextUtils.isEmpty is true for both null and "", so those items are left out
                    // of the list and out of the sum.
                    if (!TextUtils.isEmpty(serviceData.amount)) {
                        addOnExtraAmount += serviceData.amount.toString().toDoubleOrNull() ?: 0.0
                        arrayList.add(
                            AmountJosn(
                                cartList.serviceCategoryId,
                                serviceData.serviceAddonId,
                                serviceData.amount.toString()
                            )
                        )
                    }
                }
            }
        }
        // Gson writes an empty list as "[]", so a cart with no entered amounts still sends a valid
        // JSON array.
        addOnCategoryData = Gson().toJson(arrayList)
        Log.e("arrayList", "arrayList==>" + Gson().toJson(arrayList));
    }

    // Uses case-sensitive equals on serviceCode. A cart entry may match none of the four codes and
    // then changes nothing. The isEco_Alter result does not depend on order: [ECO_DRY_CLEAN,
    // WELL_HEELED] first sets it to true, then WELL_HEELED sets it to false; [WELL_HEELED,
    // ECO_DRY_CLEAN] leaves it false because isWELL_HEELED is already set.
    fun checkServices() {
        for (cartList in payload.cartInfo) {
            if (cartList.serviceCode.equals("LA_LA_SIGNATURE")) {
                isLA_LA_SIGNATURE = true
                isEco_Alter = false
            }
            if (cartList.serviceCode.equals("WELL_HEELED")) {
                isWELL_HEELED = true
                isEco_Alter = false
            }
            if (cartList.serviceCode.equals("ECO_DRY_CLEAN")) {
                isECO_DRY_CLEAN = true
                if (!isWELL_HEELED && !isLA_LA_SIGNATURE) {
                    isEco_Alter = true
                } else {
                    isEco_Alter = false
                }
            }
            if (cartList.serviceCode.equals("ALTERATION")) {
                isALTERATION = true
                if (!isWELL_HEELED && !isLA_LA_SIGNATURE) {
                    isEco_Alter = true
                } else {
                    isEco_Alter = false
                }
            }

        }
    }

    // All the views registered in setOnClickListeners arrive here and are told apart by id.
    override fun onClick(view: View?) {
        when (view!!.id) {


            R.id.imgBack -> {
                baseActivity!!.onBackPressed()
            }
            R.id.imgCustomreCall -> {
                callFun()
            }
            R.id.imgCustomreMsg -> {
                sendSMS(payload.customer_mobile_country_code, payload.customer_mobile)
            }
            R.id.imgEmail -> {
                sendEmail()
            }
            // The staff member to call depends on status: the pickup staff up to and including
            // at_the_shop, the delivery staff once ready. Any other status does nothing.
            // imgDeliveryMsg below uses the same rule for SMS.
            R.id.imgDeliveryCall -> {
                if (payload.status.equals("inprocess", true) || payload.status.equals("pickedup", true) || payload.status.equals("at_the_shop", true)) {
                    callFunDeliveryBoy(
                        payload.pickupStaffDetails.mobileCountryCode,
                        payload.pickupStaffDetails.mobile
                    )
                } else if (payload.status.equals("ready", true)) {
                    callFunDeliveryBoy(
                        payload.deliveredStaffDetails.mobileCountryCode,
                        payload.deliveredStaffDetails.mobile
                    )
                }


            }
            R.id.imgDeliveryMsg -> {
                if (payload.status.equals("inprocess", true) || payload.status.equals("pickedup", true) || payload.status.equals("at_the_shop", true)) {
                    sendSMS(
                        payload.pickupStaffDetails.mobileCountryCode,
                        payload.pickupStaffDetails.mobile
                    )
                } else if (payload.status.equals("ready", true)) {
                    sendSMS(
                        payload.deliveredStaffDetails.mobileCountryCode,
                        payload.deliveredStaffDetails.mobile
                    )
                }


            }

            // What the button does follows the status. At the shop it requests payment, first
            // sending changed prices if any exist. Confirmed, or any status not matched below,
            // opens OrderAssignFragment. Ready or pending with isNone posts delivered or
            // arrived_at_shop.
            R.id.tvAssign -> {
                if (payload.status.equals("at_the_shop", true)) {
                    ChangeAmountData()
                    // The total sent with the amounts counts those the cart came with, too.
                    cartCalculation()
                    // A positive sum means at least one add-on amount was entered.
                    // getChangeCartPriceApi then runs first and, on success, sends request_payment
                    // itself. The reason text is required for priced services, and the weight too
                    // when LA_LA_SIGNATURE or WELL_HEELED is in the cart.
                    if (addOnExtraAmount > 0) {
                        if (!isEco_Alter) {
                            if (!isALTERATION && !isECO_DRY_CLEAN && !isLA_LA_SIGNATURE && !isWELL_HEELED) {
                                if (!TextUtils.isEmpty(edtAddReason.text.toString())) {
                                    // The weight text is passed along only so that
                                    // getChangeCartPriceApi can forward it to request_payment; an
                                    // empty value is sent there as null.
                                    getChangeCartPriceApi(edtWeight.text.toString())
                                } else {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_REASON"))
                                    return
                                }
                            } else if (!isLA_LA_SIGNATURE && !isWELL_HEELED) {
                                if (!TextUtils.isEmpty(edtAddReason.text.toString())) {
                                    getChangeCartPriceApi(edtWeight.text.toString())
                                } else {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_REASON"))
                                    return
                                }
                            } else if (!isALTERATION && !isECO_DRY_CLEAN && (isLA_LA_SIGNATURE || isWELL_HEELED)) {
                                if (TextUtils.isEmpty(edtWeight.text.toString())) {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WEIGHT"))
                                    return
                                } else {
                                    getChangeCartPriceApi(edtWeight.text.toString())
                                }
                            } else {
                                if (TextUtils.isEmpty(edtWeight.text.toString())) {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WEIGHT"))
                                    return
                                } else if (TextUtils.isEmpty(edtAddReason.text.toString())) {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_REASON"))
                                    return
                                } else {
                                    getChangeCartPriceApi(edtWeight.text.toString())
                                }
                            }
                        } else {

                            if (!TextUtils.isEmpty(edtAddReason.text.toString())) {

                                getChangeCartPriceApi(edtWeight.text.toString())
                            } else {
                                msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_REASON"))
                                return
                            }
                        }

                    } else {
                        // With no add-on amounts, request_payment is sent straight away. The
                        // weight field must be filled whenever LA_LA_SIGNATURE or WELL_HEELED is
                        // present.
                        if (!isEco_Alter) {
                            if (!isALTERATION && !isECO_DRY_CLEAN && !isLA_LA_SIGNATURE && !isWELL_HEELED) {
                                if (!isLA_LA_SIGNATURE && !isWELL_HEELED) {
                                    // With none of the four service codes, the weight text is sent
                                    // as it stands, even if empty.
                                    orderActionApi("request_payment", edtWeight.text.toString())
                                } else {
                                    if (TextUtils.isEmpty(edtWeight.text.toString())) {
                                        msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WEIGHT"))
                                        return
                                    } else {
                                        orderActionApi("request_payment", edtWeight.text.toString())
                                    }
                                }
                            } else if (!isLA_LA_SIGNATURE && !isWELL_HEELED) {
                                orderActionApi("request_payment", null)
                            } else if (!isALTERATION && !isECO_DRY_CLEAN && (isLA_LA_SIGNATURE || isWELL_HEELED)) {
                                if (TextUtils.isEmpty(edtWeight.text.toString())) {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WEIGHT"))
                                    return
                                } else {
                                    orderActionApi("request_payment", edtWeight.text.toString())
                                }
                            } else {
                                if (TextUtils.isEmpty(edtWeight.text.toString())) {
                                    msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WEIGHT"))
                                    return
                                } else {
                                    orderActionApi("request_payment", edtWeight.text.toString())
                                }
                            }
                        } else {
                            // Eco or alteration-only carts never send a weight.
                            orderActionApi("request_payment", null)
                        }

                    }
                } else if (payload.status.equals("confirmed", true)) {
                    // The fifth argument is true on this confirmed path and false in the last
                    // branch; otherwise both calls pass the same arguments.
                    replaceFragment(
                        OrderAssignFragment(
                            null, payload, "jobdetails",
                            toFrom, true
                        ), true
                    )
                } else if (payload.status.equals("ready", true) && payload.isNone) {
                    // Both direct actions need isNone. Without it, ready and pending orders go to
                    // the last branch instead.
                    orderActionApi("delivered", null)
                } else if (payload.status.equals("pending", true) && payload.isNone) {
                    orderActionApi("arrived_at_shop", null)
                } else {
                    // Reached from home for statuses such as pending without isNone, where the
                    // button reads "Assign For Pick Up".
                    replaceFragment(
                        OrderAssignFragment(
                            null,
                            payload,
                            "jobdetails",
                            toFrom,
                            false
                        ), true
                    )
                }


            }
            // Accepting needs a weight on every cart entry unless the cart is eco or
            // alteration-only. The message names the service of the first entry that has no
            // weight. Nothing happens when the cart is empty.
            R.id.tvAccept -> {
                if (payload.cartInfo.size > 0) {
                    var isWeightAdded = true
                    var emptyWeightPosition = 0
                    var weights = ""
                    // Collect the entered weights, stopping at the first cart entry without one
                    for (i in 0 until payload.cartInfo.size) {
                        if (TextUtils.isEmpty(payload.cartInfo.get(i).weight)) {
                            emptyWeightPosition = i
                            isWeightAdded = false
                            break
                        }
                        weights = weights + payload.cartInfo.get(i).weight + ","
                    }
                    // Refreshes the flags before they are read. Since the flags only turn on, this
                    // changes nothing unless the cart codes have changed.
                    checkServices()
                    // Drops the trailing comma added in the loop: "2,3," becomes "2,3", and ""
                    // stays "".
                    val weightList = removeLastChar(weights)!!
                    Log.e("weight by comaa", "weight ===> " + weightList)
                    if (!isEco_Alter) {
                        if (!isWeightAdded) {
                            if (payload.cartInfo.get(emptyWeightPosition).serviceCode.equals("LA_LA_SIGNATURE")) {
                                msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_LA_LA_SIGNATURE_WEIGHT"))
                            } else if (payload.cartInfo.get(emptyWeightPosition).serviceCode.equals("WELL_HEELED")) {
                                msgDialog("" + repo.pref.getLabel("MSG_JOB_DETAIL_PLEASE_ENTER_WELL_HEELED_WEIGHT"))
                            }
                        } else {
                            showDialog("accept")
                        }
                    } else {
                        showDialog("accept")
                    }
                }
            }
            R.id.tvReject -> {
                showDialog("reject")
            }
        }

    }

    // Returns null for null and "" for an empty string; otherwise it returns the text without its
    // last character.
    fun removeLastChar(str: String?): String? {
        var str = str
        if (str != null && str.length != 0) {
            str = str.substring(0, str.length - 1)
        }
        return str
    }

    // Opens the messaging app at the number built by joining the country code and the number.
    // Kotlin string concatenation turns a null part into the text "null".
    private fun sendSMS(countryCode: String?, phoneNumber: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("sms:" + countryCode + phoneNumber)
        // Below extra field is optional for sending sms intent
        intent.putExtra(
            "sms_body",
            ""
        )
        startActivity(intent)
    }

    // Each part is passed through Uri.encode so that characters in the address or subject cannot
    // break the mailto query. The chooser lets the user pick the mail app.
    private fun sendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO)
        val uriText = ("mailto:" + Uri.encode(payload.customer_email) +
                "?subject=" + Uri.encode("Enter your query") +
                "&body=" + Uri.encode(""))

        intent.data = Uri.parse(uriText)
        startActivity(Intent.createChooser(intent, "Send mail..."))

    }


    // Only stores the weight on the cart entry and recalculates nothing; the accept check reads
    // these stored weights.
    override fun onChangeWeight(str: String, position: Int) {
        payload.cartInfo.get(position).weight = str
        Log.e("weight change", "weight " + str + " position " + position)
    }

    // Stores the add-on amount on the item and recomputes the on-screen total at once, using the
    // last fetched extraWeightCharge.
    override fun onChangeAmount(str: String, position: Int, innerPosition: Int) {
        payload.cartInfo.get(position).items.get(innerPosition).amount = str
        cartCalculation()
    }


    // Each price row is hidden when its value is zero or below. The total is formatted with two
    // decimals in Locale.US, so 12.5 shows as "12.50" with a dot; the other rows use
    // Double.toString, so 12.5 shows as "12.5".
    private fun initView() {
        setOnClickListeners()

        if (payload.subTotal > 0) {
            tvSubTotalPrice.text = payload.defaultCurrency + " " + payload.subTotal.toString()
        } else {
            llSubTotal.visibility = View.GONE
        }
        if (payload.tax > 0) {
            tvTaxPrice.text = payload.defaultCurrency + " " + payload.tax.toString()
        } else {
            llTax.visibility = View.GONE
        }
        if (payload.discount > 0) {
            tvDiscountPrice.text = payload.defaultCurrency + " " + payload.discount.toString()
        } else {
            llDiscount.visibility = View.GONE
        }
        if (payload.total > 0) {
            tvTotalPrice.text = payload.defaultCurrency + " " + String.format(
                Locale.US,
                "%.2f",
                payload.total
            )
        } else {
            llTotal.visibility = View.GONE
        }
        if (payload.express_service_charge > 0) {
            tvExpressServicePrice.text =
                payload.defaultCurrency + " " + payload.express_service_charge.toString()
        } else {
            llExpressService.visibility = View.GONE
        }

        // The earning line is always filled, even when the total row above is hidden.
        tvEarningPrice.text = " : " + payload.defaultCurrency + " " + payload.total.toString()
        // Returns early when all three texts are empty, so the inner instruction rows are touched
        // only when at least one of them exists.
        if (payload.specialInstruction.isNullOrEmpty() && payload.deliveryInstruction.isNullOrEmpty() && payload.doorCode.isNullOrEmpty()) {
            llOrderIntructionMain.visibility = View.GONE
            return
        } else {
            llOrderIntructionMain.visibility = View.VISIBLE

        }
        if (!payload.specialInstruction.isNullOrEmpty()) {
            llOrderIntruction.visibility = View.VISIBLE
            tvDes.text = payload.specialInstruction
        } else {
            llOrderIntruction.visibility = View.GONE
        }
        if (!payload.deliveryInstruction.isNullOrEmpty()) {
            llView.visibility = View.VISIBLE
            llDeliveryIntruction.visibility = View.VISIBLE
            tvDeliveryDes.text = payload.deliveryInstruction
        } else {
            llView.visibility = View.GONE
            llDeliveryIntruction.visibility = View.GONE

        }
        if (!payload.doorCode.isNullOrEmpty()) {
            llViewDoorCode.visibility = View.VISIBLE
            llDoorCode.visibility = View.VISIBLE
            tvDoorCodeDes.text = payload.doorCode
        } else {
            llViewDoorCode.visibility = View.GONE
            llDoorCode.visibility = View.GONE

        }

    }

    // Each call passes a default English text together with the label looked up by key in
    // repo.pref. onViewCreated later replaces the tvAssign text for some statuses.
    private fun setLabels() {
        baseActivity!!.setTexts(tvItems, "TEXTVIEW", "Items", repo.pref.getLabel("LBL_JOB_DETAILS_ITEMS"))
        baseActivity!!.setTexts(
            tvDeliveryInstruction,
            "TEXTVIEW",
            "Delivery Instructions",
            repo.pref.getLabel("LBL_JOB_DETAILS_DELIVERY_INSTRUCTIONS")
        )
        baseActivity!!.setTexts(
            tvCustomerInfo,
            "TEXTVIEW",
            "Customer Info",
            repo.pref.getLabel("LBL_JOB_DETAIL_CUSTOMER_INFO")
        )
        baseActivity!!.setTexts(
            tvSubTotal,
            "TEXTVIEW",
            "Subtotal",
            repo.pref.getLabel("LBL_JOB_DETAILS_SUBTOTAL")
        )
        baseActivity!!.setTexts(tvTax, "TEXTVIEW", "Tax", repo.pref.getLabel("LBL_JOB_DETAILS_TAX"))
        baseActivity!!.setTexts(
            tvDiscount,
            "TEXTVIEW",
            "Discount",
            repo.pref.getLabel("LB_JOB_DETAILS_DISCOUNT")
        )
        baseActivity!!.setTexts(
            tvTotal,
            "TEXTVIEW",
            "Total",
            repo.pref.getLabel("LBL_JOB_DETAILS_TOTAL")
        )
        baseActivity!!.setTexts(
            tvOrderIntruction,
            "TEXTVIEW",
            "Order Instructions",
            repo.pref.getLabel("LBL_JOB_DETAILS_ORDER_INSTRUCTIONS")
        )
        baseActivity!!.setTexts(
            tvEarningLBL,
            "TEXTVIEW",
            "Earning",
            repo.pref.getLabel("LBL_JOB_DETAIL_EARNING")
        )
        baseActivity!!.setTexts(
            tvDeliveryInfo,
            "TEXTVIEW",
            "Delivery Info",
            repo.pref.getLabel("LBL_JOB_DETAIL_DELIVERY_BOY")
        )

        baseActivity!!.setTexts(
            tvEmailLBL,
            "TEXTVIEW",
            "Email the customer",
            repo.pref.getLabel("LBL_JOB_DETAILS_EMAIL_THE_CUSTOMER")
        )
        baseActivity!!.setTexts(
            tvEmailHimLBL,
            "TEXTVIEW",
            "Email him if you have any query",
            repo.pref.getLabel("LBL_JOB_DETAILS_EMAIL_HIM_IF_YOU_HAVE_ANY_QUERY")
        )
        baseActivity!!.setTexts(
            tvAssign,
            "TEXTVIEW",
            "Assign For Pick Up",
            repo.pref.getLabel("LBL_ASSIGN_DRIVER_ASSIGN_FOR_PICK_UP")
        )
        baseActivity!!.setTexts(
            tvAccept,
            "TEXTVIEW",
            "Accept",
            repo.pref.getLabel("BTN_JOB_DETAILS_ACCEPT")
        )
        baseActivity!!.setTexts(
            tvReject,
            "TEXTVIEW",
            "Reject",
            repo.pref.getLabel("BTN_JOB_DETAILS_REJECT")
        )
        baseActivity!!.setTexts(
            tvExpressServiceLBL,
            "TEXTVIEW",
            "Express Service",
            repo.pref.getLabel("LBL_EXPRESS_SERVICE")
        )
    }

    // Registers this fragment for all of these views, so onClick must have a case for each id.
    private fun setOnClickListeners() {
        imgBack.setOnClickListener(this)
        tvAccept.setOnClickListener(this)
        tvAssign.setOnClickListener(this)
        tvReject.setOnClickListener(this)
        imgEmail.setOnClickListener(this)
        imgCustomreCall.setOnClickListener(this)
        imgCustomreMsg.setOnClickListener(this)
        imgDeliveryCall.setOnClickListener(this)
        imgDeliveryMsg.setOnClickListener(this)
    }

    private fun setHeader() {
        tvJobDetails.text = repo.pref.getLabel("SH_JOB_DETAILS")
        tvCodeAmount.text = payload.orderId
        tvCodeDateTime.text = payload.displayDate
    }

    // The adapter callbacks index payload.cartInfo by the positions the adapter reports, so the
    // list passed here must stay in the same order as that list.
    private fun setAdapter() {

        jobDetailsMainAdapter = JobDetailsMainAdapter(
            payload.cartInfo as ArrayList<OrdersApiResponse.Payload.CartInfo>,
            payload.defaultCurrency,
            isWeightDisplay, repo, payload.status
        )
        rvJobDetailsMain.adapter = jobDetailsMainAdapter
        jobDetailsMainAdapter.setJobDetailsModelOnClick(this)


        rvStoreImage.adapter = imageAdapter
        // The image tap callback is registered only when there are images; otherwise the list and
        // its heading are hidden.
        if (!payload.images.isNullOrEmpty()) {
            imageAdapter.updateList(payload.images)
            imageAdapter.setOnClick(this)
        } else {
            rvStoreImage.visibility = View.GONE
            tvUploadImage.visibility = View.GONE
        }
    }

    // Does nothing while offline, and user_id must be non-null or the call throws. On 200, accept
    // replaces this screen with OrderPreparingFragment built from the response payload, and every
    // other handled action goes back. A non-200 reply shows the server message, falling back to
    // "Server Error". A transport error is logged and shown, and the loader hidden.
    private fun orderActionApi(action: String, weight: String?) {
        if (isInternetConnected()) {
            showLoading()
            repo.api.orderActionApi(
                repo.pref.languageCode,
                repo.pref.getUser_id()!!,
                payload.orderId,
                action, "", "",
                weight ?: ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code() == 200) {

                        if (action.equals("accept", true)) {
                            replaceFragment(OrderPreparingFragment(it.body()!!.payload), false)
                        } else if (action.equals("request_payment", true) || action.equals(
                                "ready",
                                true
                            )
                        ) {
                            baseActivity!!.onBackPressed()
                        } else if (action.equals("reject", true)) {
                            baseActivity!!.onBackPressed()
                        } else if (action.equals("arrived_at_shop", true)) {
                            baseActivity!!.onBackPressed()
                        } else if (action.equals("delivered", true)) {
                            baseActivity!!.onBackPressed()
                        }
                    } else {
                        msgDialog(ApiClient.getError(it, "Server Error").error.message)
                    }
                },
                    {
                        Log.e("Throwable", "Throwable==" + it.localizedMessage.toString())
                        hideLoading()
                        msgDialog("" + it.localizedMessage)
                    }).also { disposables.add(it) }

        }
    }

    // Sends the JSON built by ChangeAmountData, totalFinal and the reason text, so both
    // ChangeAmountData and cartCalculation must run first, as the action button does. On 200 it
    // hides the loader and then starts request_payment, which shows the loader again.
    private fun getChangeCartPriceApi(weight: String?) {
        if (isInternetConnected()) {
            showLoading()
            repo.api.getChangeCartPriceApi(
                repo.pref.languageCode,
                repo.pref.getUser_id()!!,
                payload.orderId, addOnCategoryData, totalFinal, edtAddReason.text.toString(),
                true
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code() == 200) {
                        if (!weight.isNullOrEmpty()) {
                            orderActionApi(
                                "request_payment",
                                weight
                            )
                        } else {
                            orderActionApi(
                                "request_payment",
                                null
                            )
                        }

                    } else {

                        msgDialog(ApiClient.getError(it, "Server Error").error.message)
                    }
                },
                    {
                        Log.e("Throwable", "Throwable==" + it.localizedMessage.toString())
                        hideLoading()
                        msgDialog("" + it.localizedMessage)
                    }).also { disposables.add(it) }
        }
    }

    // Does nothing while offline, leaving the previous extraWeightCharge in place. On 200 it
    // stores the new charge and recomputes the total. A non-200 reply shows the server message; a
    // transport error is only logged and the loader hidden, with no dialog.
    fun getUpdatePriceAfterWeightApi(weight: String) {
        if (isInternetConnected()) {
            showLoading()
            // Only the latest weight counts: the request for an earlier one is dropped.
            weightRequest?.dispose()
            weightRequest = repo.api.getUpdatePriceAfterWeightApi(
                repo.pref.languageCode,
                repo.pref.getUser_id()!!,
                payload.orderId, weight
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code() == 200) {
                        extraWeightCharge = 0.0
                        extraWeightCharge = it.body()!!.payload.extraWeightCharge
                        cartCalculation()
                    } else {
                        msgDialog(ApiClient.getError(it, "Server Error").error.message)
                    }
                },
                    {
                        Log.e("Throwable", "Throwable==" + it.localizedMessage.toString())
                        hideLoading()
                    }).also { disposables.add(it) }
        }
    }


    // Confirmation for accept or reject. OK sends the same action with no weight and closes the
    // dialog. For any other action string the message keeps the layout's text. Tapping outside or
    // pressing back dismisses it without sending anything.
    fun showDialog(action: String) {
        val dialog = Dialog(context as Activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.cutsom_dialog_layout)
        val btn_cancel = dialog.findViewById<Button>(R.id.btCancel)

        val btn_ok = dialog.findViewById<Button>(R.id.btOk)

        val tvMsgInfo = dialog.findViewById<TextView>(R.id.tvMsgInfo)

        if (action.equals("reject", true)) {
            tvMsgInfo.text =
                repo.pref.getLabel("MSG_JOB_DETAIL_ARE_YOU_SURE_WANT_TO_REJECT_THIS_ORDER")
        } else if (action.equals("accept", true)) {
            tvMsgInfo.text =
                repo.pref.getLabel("MSG_JOB_DETAIL_ARE_YOU_SURE_WANT_TO_ACCEPT_THIS_ORDER")
        }

        btn_ok.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                orderActionApi(action, null)
                dialog.dismiss()
            }

        })
        btn_cancel.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }

        })
        dialog.show()

    }

    // When CALL_PHONE has not been granted, this only asks for it and returns without dialling, so
    // the user has to tap again once it is granted.
    fun callFun() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf<String>(Manifest.permission.CALL_PHONE),
                MY_PERMISSIONS_REQUEST_CALL_PHONE
            )
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:" + payload.customer_mobile_country_code + payload.customer_mobile)
                )
            );
        }
    }

    // Same as callFun but dials the number given by the caller; both permission branches make the
    // same request.
    fun callFunDeliveryBoy(
        mobileCountryCode: String,
        mobile: String
    ) {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CALL_PHONE
                )
            ) {
                // Asked again after an earlier refusal, as callFun does.
                ActivityCompat.requestPermissions(
                    requireActivity(), arrayOf<String>(Manifest.permission.CALL_PHONE),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE
                )
            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(
                    requireActivity(), arrayOf<String>(Manifest.permission.CALL_PHONE),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE
                )
            }
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_CALL,
                    Uri.parse("tel:" + mobileCountryCode + mobile)
                )
            );
        }

    }

    // A tap on a store image opens the full-screen view of its URI.
    override fun getItemUri(uri: String, position: Int) {
        replaceFragment(FullScreenViewFragment(uri), true)
    }

    // For example, one entry with a sub-attribute priced 5 and items A (count 2, amount "3") and B
    // (count 1, amount "", total 4) gives 5 + 6 + 4 = 15, with itemAddedCount 1. Adding express 2,
    // none 0, pickup 3 and extra weight 1.5 gives totalFinal 21.5, shown as "21.50".
    private fun cartCalculation() {
        // All three values are reset on every call, so recomputing after each edit never counts an
        // entry twice.
        subTotal = 0.0
        totalFinal = 0.0
        itemAddedCount = 0
        if (payload.cartInfo.size > 0) {
            for (cartInfo in payload.cartInfo) {

                for (attributeData in cartInfo.attributes) {
                    for (attributeList in attributeData.subAttributes) {
                        subTotal += attributeList.price
                    }
                }

                for (itemData in cartInfo.items) {
                    // An entered amount, unless it is the exact text "0" or "0.0", is multiplied
                    // by itemCount. Otherwise the item's own total is used. Text that is not a
                    // number counts as 0 times the count.
                    if (!itemData.amount.isNullOrEmpty() && !itemData.amount.equals("0") && !itemData.amount.equals("0.0")) {
                        subTotal += (itemData.itemCount * (itemData.amount.toDoubleOrNull() ?: 0.0))
                    } else {
                        itemAddedCount += itemData.itemCount
                        subTotal += itemData.total
                    }
                }
            }
        }
        // This replaces the server total that initView showed, adding the fixed charges and the
        // last fetched weight charge.
        totalFinal = subTotal + payload.express_service_charge + payload.none_charge +
                payload.pickup_delivery_charge + extraWeightCharge
        tvTotalPrice.text =
            payload.defaultCurrency + " " + String.format(Locale.US, "%.2f", totalFinal)

        Log.e("subTotal", "subTotal ==> $subTotal")
        Log.e("express_service_charge", "express_service_charge ==> " + payload.express_service_charge)
        Log.e("pickup_delivery_charge", "pickup_delivery_charge ==> " + payload.pickup_delivery_charge)
        Log.e("none_charge", "none_charge ==> " + payload.none_charge)
        Log.e("itemAddedCount", "itemAddedCount ==> $itemAddedCount")
        Log.e("extraWeightCharge", "extraWeightCharge ==> $extraWeightCharge")
    }

    // Required by the adapter interface; selecting a row does nothing on this screen.
    override fun onJobDetailsSelected(view: JobDetailsMainAdapter.ServiceViewHolder, position: Int) {
    }
}

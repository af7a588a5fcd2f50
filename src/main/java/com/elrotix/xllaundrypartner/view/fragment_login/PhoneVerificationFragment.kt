/*
 * Drives the one-time code step of two flows: forgot password, chosen when the from argument
 * equals "forgot", and mobile verification for any other value. initView fills the fields from the
 * arguments bundle. After that, onClick checks the code typed into CustomOtpView and sends it to
 * one of four network calls. Every call runs on the io scheduler, hands its result to the main
 * thread, hides the loading indicator and adds its subscription to the shared disposables. A
 * successful forgot check opens ResetPasswordFragment. A successful mobile check with from equal
 * to "profile" goes on to a profile update that rewrites the stored user and leaves the screen.
 */
package com.elrotix.xllaundrypartner.view.fragment_login

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.util.CustomOtpView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhoneVerificationFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; reading it before that throws, since it is lateinit. The rest of the
     * class reaches views through requireView() instead.
     */
    lateinit var phoneVerificationView: View
    /**
     * Each field starts as an empty string and changes only when the bundle has the matching key,
     * so missing arguments give "" rather than null.
     */
    var name: String = ""
    var mobile: String = ""
    var mobileCountryCode: String = ""
    var email: String = ""
    var password: String = ""
    var otp: String = ""
    /**
     * Identifies the verification to the server in both resendOTPApi and verifyOTPApi.
     */
    var verifyMobileID: String = ""
    /**
     * "forgot" selects the forgot-password calls, "profile" adds the profile update after a good
     * check, and any other value only verifies.
     */
    var from: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        phoneVerificationView =
            inflater.inflate(R.layout.fragment_phone_verification, container, false)
        return phoneVerificationView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setToolbar and initView run here and not in onCreateView because both call
        // requireView(), which throws until a view has been returned.
        setToolbar()
        initView()
    }

    private fun setToolbar() {
        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                baseActivity!!.onBackPressed()
            }
        })
        // Falls back to the English title when the stored label is null or empty; the label is
        // read once to test it and once more to use it.
        requireView().findViewById<TextView>(R.id.tvPhoneVerificationLBL).text =
            if (repo.pref.getLabel("SH_PHONE_VERIFICATION")
                    .isNullOrEmpty()
            ) "Phone Verification" else repo.pref.getLabel("SH_PHONE_VERIFICATION")
    }

    private fun initView() {
        // With no arguments bundle, all fields keep their empty defaults.
        arguments?.let { bundle ->
            if (bundle.containsKey("name")) {
                name = bundle.getString("name", "")
            }
            if (bundle.containsKey("mobile")) {
                mobile = bundle.getString("mobile", "")
            }
            if (bundle.containsKey("otp")) {
                // The code is kept but not shown: the partner types the one that was sent to them.
                otp = bundle.getString("otp", "")
            }
            if (bundle.containsKey("mobileCountryCode")) {
                mobileCountryCode = bundle.getString("mobileCountryCode", "")
            }
            if (bundle.containsKey("email")) {
                email = bundle.getString("email", "")
            }
            if (bundle.containsKey("password")) {
                password = bundle.getString("password", "")
            }
            if (bundle.containsKey("verifyMobileID")) {
                verifyMobileID = bundle.getString("verifyMobileID", "")
            }
            if (bundle.containsKey("from")) {
                from = bundle.getString("from", "")
            }
        }
        requireView().findViewById<ImageView>(R.id.imgNextArrow).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvResendLBL).setOnClickListener(this)
        setLabels()
    }

    private fun setLabels() {
        // Each call passes the view, a type tag, an English default and the stored label to
        // baseActivity.setTexts.
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvForgotPasswordDes),
            "TEXTVIEW", "Please enter the 4 digit code sent to your email or mobile number.",
            repo.pref.getLabel("LBL_PHONE_VERIFICATION_PLEASE_ENTER_THE_4_DIGIT_CODE"))
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvDidntYouReceivedAnyCodeLBL),
            "TEXTVIEW", "Didn\u2019t you received any code?",
            repo.pref.getLabel("LBL_PHONE_VERIFICATION_DIDNOT_YOU_RECEIVED_ANY_CODE"))
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvResendLBL),
            "TEXTVIEW", "RESEND", repo.pref.getLabel("BTN_PHONE_VERIFICATION_RESEND"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvResendLBL -> {
                // The typed code is cleared before a new one is requested, whatever the flow.
                requireView().findViewById<CustomOtpView>(R.id.edtOTPView).resetOtp()
                if (from.equals("forgot")) {
                    resendForgotOTP()
                } else {
                    resendOTPApi()
                }
            }
            R.id.imgNextArrow -> {
                // Checks run in order: an empty entry shows the "please enter" message without
                // asking hasValidOTP, and a verify call happens only when both checks pass.
                if (TextUtils.isEmpty(requireView().findViewById<CustomOtpView>(R.id.edtOTPView).otp)) {
                    msgDialog(repo.pref.getLabel("MSG_PHONE_VERIFICATION_PLEASE_ENTER_OTP"))
                } else if (!requireView().findViewById<CustomOtpView>(R.id.edtOTPView).hasValidOTP()) {
                    msgDialog(repo.pref.getLabel("MSG_PHONE_VERIFICATION_PLEASE_ENTER_VALIDE_OTP"))
                } else {
                    if (from.equals("forgot")) {
                        verifyOTPForgotApi()
                    } else {
                        verifyOTPApi()
                    }
                }
            }

            R.id.imgBack -> {
                baseActivity!!.onBackPressed()
            }
        }
    }

    private fun verifyOTPForgotApi() {
        // When offline, nothing happens here: no loader and no message.
        if (isInternetConnected()) {
            showLoading()
            // Email is sent when present, otherwise country code and mobile
            repo.api.verifyForgotPasswordApi(
                repo.pref.languageCode,
                if (!TextUtils.isEmpty(email)) email else "",
                if (TextUtils.isEmpty(email)) mobileCountryCode else "",
                if (TextUtils.isEmpty(email)) mobile else "",
                requireView().findViewById<CustomOtpView>(R.id.edtOTPView).otp
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                    hideLoading()
                    // Only HTTP 200 counts as success. Any other code is passed to
                    // ApiClient.getError with "Server Error" as the fallback text, and that
                    // message is shown in a dialog.
                    if (response.code() == 200) {
                        requireView().findViewById<CustomOtpView>(R.id.edtOTPView).resetOtp()
                        val fragment = ResetPasswordFragment()
                        val args = Bundle()
                        // The reset screen gets the same channel that was verified. For example,
                        // with email "" and a mobile set, it receives mobile and mobileCountryCode
                        // but no email.
                        if (!TextUtils.isEmpty(email)) {
                            args.putString("email", email)
                        } else {
                            args.putString("mobile", mobile)
                            args.putString("mobileCountryCode", mobileCountryCode)
                        }
                        fragment.arguments = args
                        // Added to the back stack, so pressing back from the reset screen returns
                        // here.
                        replaceFragment(
                            fragment,
                            addToBackStack = true
                        )
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer<Throwable> { throwable ->
                    Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                    hideLoading()
                }).also { disposables.add(it) }
        }
    }

    private fun resendForgotOTP() {
        if (isInternetConnected()) {
            showLoading()
            // Calls forgotPasswordApi again with the same email-or-mobile choice as
            // verifyOTPForgotApi, so the new code goes to the same channel the check will use.
            repo.api.forgotPasswordApi(
                repo.pref.languageCode,
                if (!TextUtils.isEmpty(email)) email else "",
                if (TextUtils.isEmpty(email)) mobileCountryCode else "",
                if (TextUtils.isEmpty(email)) mobile else "",
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                    hideLoading()
                    if (response.code() == 200) {
                        requireView().findViewById<CustomOtpView>(R.id.edtOTPView).resetOtp()
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer<Throwable> { throwable ->
                    Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                    hideLoading()
                }).also { disposables.add(it) }
        }
    }

    private fun resendOTPApi() {
        if (isInternetConnected()) {
            showLoading()
            // Uses verifyMobileID and name instead of the contact fields, so this path needs both
            // to have come in the arguments.
            repo.api.resendOTPApi(
                repo.pref.languageCode,
                verifyMobileID, name
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                    hideLoading()
                    if (response.code() == 200) {
                        requireView().findViewById<CustomOtpView>(R.id.edtOTPView).resetOtp()
                        // The code returned by the server replaces the otp field taken from the
                        // arguments. body()!! throws if a 200 reply has no body.
                        otp = response.body()!!.payload.otp.toString()
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer<Throwable> { throwable ->
                    Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                    hideLoading()
                }).also { disposables.add(it) }
        }
    }

    private fun verifyOTPApi() {
        if (isInternetConnected()) {
            showLoading()
            // Sends the typed code together with verifyMobileID; success is judged by the HTTP
            // status alone.
            repo.api.verifyOTPApi(
                repo.pref.languageCode,
                verifyMobileID,
                requireView().findViewById<CustomOtpView>(R.id.edtOTPView).otp
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                    hideLoading()
                    if (response.code() == 200) {
                        requireView().findViewById<CustomOtpView>(R.id.edtOTPView).resetOtp()
                        // For any value other than "profile", success only clears the entry and
                        // the screen stays open.
                        if (from.equals("profile")) {
                            // Each value becomes a text/plain RequestBody for the multipart
                            // update; prefixing "" turns the value into its string form.
                            val languageCode =
                                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.languageCode)
                            val userId =
                                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.getUser_id())
                            val mobileCountryCodeBody =
                                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + mobileCountryCode)
                            val mobileBody =
                                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + mobile)
                            // Name and profile picture are passed as null, so only language, user
                            // id, country code and mobile go to the server.
                            updateProfileApi(languageCode, userId, null, mobileCountryCodeBody, mobileBody, null)
                        }
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer<Throwable> { throwable ->
                    Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                    hideLoading()
                }).also { disposables.add(it) }
        }
    }

    /**
     * Optional parts default to null so a caller sends only what it changes. The repo call always
     * gets a fixed null in its sixth position, between the mobile and the picture.
     */
    private fun updateProfileApi(
        languageCode: RequestBody,
        useridBody: RequestBody,
        name: RequestBody? = null,
        mobileCountryCodeBody: RequestBody? = null,
        mobileBody: RequestBody? = null,
        _profilePicBody: MultipartBody.Part? = null
    ) {
        // Offline, the update is skipped without a message, even though the code check has already
        // succeeded.
        if (isInternetConnected()) {
            repo.api.updateProfileApi(
                languageCode, useridBody,
                name, mobileCountryCodeBody, mobileBody, null, _profilePicBody
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { response ->
                    hideLoading()
                    if (response.code() == 200) {
                        msgDialog(repo.pref.getLabel("MSG_PHONE_VERIFICATION_MOBILE_NUMBER_UPDATED_SUCCESSFULLY"))
                        // The cached user in preferences is rewritten field by field from the
                        // server payload; each read uses body()!!, which throws if the body is
                        // null.
                        repo.pref.setUser_id(response.body()!!.payload.userId)
                        repo.pref.setName(response.body()!!.payload.name)
                        repo.pref.setEmail(response.body()!!.payload.email)
                        repo.pref.setMobileCountryCode(
                            response.body()!!.payload.mobileCountryCode)
                        repo.pref.setMobile(response.body()!!.payload.mobile)
                        repo.pref.setProfilePicture(response.body()!!.payload.profilePicture)
                        repo.pref.setStatus(response.body()!!.payload.status)
                        // Leaves the screen only after every preference has been written.
                        baseActivity!!.onBackPressed()
                    } else {
                        msgDialog(
                            ApiClient.getError(response, "Server Error").error.message
                        )
                    }
                }, Consumer<Throwable> { throwable ->
                    hideLoading()
                    // Unlike the other calls, a failure here shows a dialog; the "" prefix turns a
                    // null message into the text "null".
                    msgDialog("" + throwable.localizedMessage)
                }).also { disposables.add(it) }
        }
    }
}

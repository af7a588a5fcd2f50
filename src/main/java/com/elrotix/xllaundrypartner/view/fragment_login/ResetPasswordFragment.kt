/*
 * Lets the user set a new password for an account identified by an email or by a mobile number
 * with country code, all read from the fragment arguments. onViewCreated wires the back arrow and
 * title, reads those arguments and binds the next arrow, then fills in localized texts. Tapping
 * the next arrow checks both fields in order, shows only the first failing message, and calls the
 * reset API only when every check passes. The call runs on an IO thread, its reply is handled on
 * the main thread, and a success navigates back.
 */
package com.elrotix.xllaundrypartner.view.fragment_login

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.SuccessResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_reset_password.*

import retrofit2.Response

class ResetPasswordFragment : BaseFragment(), View.OnClickListener {
    lateinit var resetPasswordView: View
    /**
     * These stay "" when the matching argument is missing; resetPasswordApi uses an empty email to
     * choose the mobile fields instead.
     */
    var email = ""
    var mobile = ""
    var mobileCountryCode = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        resetPasswordView = inflater.inflate(R.layout.fragment_reset_password, container, false)
        return resetPasswordView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        initView()
        setLabels()
    }

    private fun setLabels() {
        // Each call passes a view, a type tag, a literal default text and the label stored under
        // the given key.
        baseActivity!!.setTexts(tvResetPasswordDesc, "TEXTVIEW",
            "Enter the new password then your password will change! Don’t forget again",
            repo.pref.getLabel("LBL_RESET_PASSWORD_ENTER_THE_NEW_PASSWORD_THEN_YOUR_ACCOUNT"));

        baseActivity!!.setTexts(edtPassword, "TYPE_EDITTEXT_SETHINT",
            "Password",
            repo.pref.getLabel("PH_RESET_PASSWORD_PASSWORD"));

        baseActivity!!.setTexts(edtConfirmPassword, "TYPE_EDITTEXT_SETHINT",
            "Confirm Password",
            repo.pref.getLabel("PH_RESET_PASSWORD_CONFIRM_PASSWORD"));
    }

    private fun setToolbar() {
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                baseActivity!!.onBackPressed()
            }
        })
        // Falls back to the literal title when the stored label is null or empty.
        tvResetPasswordLBL.text = if (repo.pref.getLabel("SH_RESET_PASSWORD")
                .isNullOrEmpty()
        ) "Reset Password" else repo.pref.getLabel("SH_RESET_PASSWORD")
    }

    private fun initView() {
        val extras = this.arguments
        // Arguments and each key are optional, so a fragment opened with no arguments keeps all
        // three fields empty.
        if (extras != null) {
            if (extras.containsKey("email")) {
                email = extras.getString("email", "")
            }
            if (extras.containsKey("mobile")) {
                mobile = extras.getString("mobile", "")
            }
            if (extras.containsKey("mobileCountryCode")) {
                mobileCountryCode = extras.getString("mobileCountryCode", "")
            }
        }
        // Only the next arrow routes through onClick here; the back arrow has its own listener set
        // in setToolbar.
        imgNextArrow.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The !! throws if a null view is passed.
        when (v!!.getId()) {
            R.id.imgBack -> {
                baseActivity!!.onBackPressed()
            }

            R.id.imgNextArrow -> {
                if (TextUtils.isEmpty(edtPassword.text.toString().trim())) {
                    msgDialog(repo.pref.getLabel("MSG_FORGOT_PASSWORD_PLEASE_ENTER_PASSWORD"))
                } else if (edtPassword.text.toString().trim().length < 6) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_PLEASE_ENTER_PASSWORD_AT_LEAST_SIX_DIGITS"))
                } else if (TextUtils.isEmpty(edtConfirmPassword.text.toString().trim())) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASSWORD_PLEASE_ENTER_CONFIRM_PASSSWORD"))
                } else if (!edtPassword.text.toString()
                        .equals(edtConfirmPassword.text.toString(), false)
                ) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_CONFIRM_PASSWORD_SHOULD_BE_SAME_AS_PASSWORD"))
                } else {
                    resetPasswordApi()
                }
            }
        }
    }

    private fun resetPasswordApi() {
        // When offline, no request is made and no message is shown from this method.
        if (isInternetConnected()) {
            showLoading()
            // Either the email or the mobile number with its country code identifies the account
            repo.api.resetPasswordApi(
                repo.pref.languageCode,
                if (!TextUtils.isEmpty(email)) email else "",
                if (TextUtils.isEmpty(email)) mobileCountryCode else "",
                if (TextUtils.isEmpty(email)) mobile else "",
                edtConfirmPassword.text.toString()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response: Response<SuccessResponse> ->
                    hideLoading()
                    // Only status 200 counts as success; any other code, such as 201 or 400, goes
                    // to the error branch.
                    if (response.code() == 200) {
                        msgDialog(repo.pref.getLabel("MSG_RESET_PASS_YOUR_PASSWORD_RESET_SUCCESSFULLY"))
                        // Going back right after the dialog call returns the user to the previous
                        // screen once the reset succeeds.
                        baseActivity!!.onBackPressed()
                    } else {
                        // Shows error.message from the object ApiClient.getError returns for this
                        // response, with "Server Error" passed as its second argument.
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, Consumer { e: Throwable ->
                    Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                    // Network or parsing failures are logged and shown, and the loader hidden.
                    hideLoading()
                    msgDialog("" + e.localizedMessage)
                }).also { disposables.add(it) }
        }
    }

}

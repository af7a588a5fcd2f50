/*
 * Runs a sign-in screen where the user enters an email address or a mobile number plus a password,
 * checks the input, sends it to the sign-in API and, on success, stores the returned profile in
 * preferences and opens the home screen. Setup starts in onViewCreated, which calls initView to
 * fill labels, attach the text watcher and register this fragment as click listener. A tap on the
 * arrow goes through onClick validation into signInApi. The request runs on an IO thread and its
 * result is handled on the main thread. Screen texts come from repo.pref labels, each with an
 * English default.
 */
package com.elrotix.xllaundrypartner.view.fragment_login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.onesignal.OneSignal
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.SignInApiResponse
import com.elrotix.xllaundrypartner.util.GlobalMethods
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_sign_in.view.*

import retrofit2.Response

class SignInFragment : BaseFragment(), View.OnClickListener {
    lateinit var signInView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view is kept in signInView, but the other methods reach their views through
        // requireView().
        signInView = inflater.inflate(R.layout.fragment_sign_in, container, false)
        return signInView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run only after the view exists, because every helper reads views through
        // requireView(), which throws before onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        setToolBar()
        setLabel()
        editTextChangeEvent()

        // Both clickable views share this fragment's onClick, which tells them apart by view id.
        requireView().imgNextAarrow.setOnClickListener(this)
        requireView().tvForgotPassword.setOnClickListener(this)
    }

    // Digits-only input switches the field to mobile mode and shows the country code picker
    private fun editTextChangeEvent() {
        requireView().edtEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (requireView().edtEmail.text.toString().isNotEmpty() &&
                    TextUtils.isDigitsOnly(requireView().edtEmail.text.toString())
                ) {
                    requireView().ccp.visibility = View.VISIBLE
                    // The input type stays text, so an email address that starts with digits can
                    // still take its letters and the "@".
                } else {
                    requireView().ccp.visibility = View.GONE
                    // Non-digit or empty text puts the field back into email-address input mode.
                    requireView().edtEmail.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    }

    private fun setToolBar() {
        // The stored label is read twice; a null or empty value falls back to "Welcome Back".
        requireView().tvWelComeLBL.text =
            if (repo.pref.getLabel("SH_LOGIN_1_WELCOME_BACK").isNullOrEmpty())
                "Welcome Back" else repo.pref.getLabel("SH_LOGIN_1_WELCOME_BACK")
    }

    private fun setLabel() {
        // The English default and the stored label are passed side by side, so the screen has text
        // even when no label is saved.
        requireView().tvSignInDesc.text = baseActivity!!.setTexts_With_Null_Check(
            "Please enter your credentials in the form below",
            repo.pref.getLabel(
                "LBL_LOGIN_1_PLEASE_ENTER_YOUR_CREDENTIALS_IN_THE_FORM_BELLOW"
            )
        )


        baseActivity!!.setTexts(
            requireView().tvForgotPassword, "TEXTVIEW", "Forgot Password?",
            repo.pref.getLabel("BTN_LOGIN_1_FORGOT_PASSWORD")
        )
        baseActivity!!.setTexts(
            requireView().edtEmail,
            "TYPE_EDITTEXT_SETHINT",
            "Email address or Mobile",
            repo.pref.getLabel("PH_LOGIN_1_EMAIL_ADDRESS_OR_MOBILE")
        )

        baseActivity!!.setTexts(
            requireView().edtPassword, "TYPE_EDITTEXT_SETHINT",
            "Password", repo.pref.getLabel("PH_LOGIN_1_PASSWORD")
        )

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Validation picks the mobile or the email branch from the current text, and signInApi
            // is reached only when every check in that branch passes.
            R.id.imgNextAarrow -> {
                when {
                    // matches needs the whole text to be one or more digits. For example,
                    // "98765432" takes the mobile branch, while "98765abc" falls through to the
                    // email checks below.
                    requireView().edtEmail!!.text.toString().matches(Regex("\\d+")) -> {
                        if (TextUtils.isEmpty(requireView().edtEmail.text.toString())) {
                            msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_MOBILE_NUMBER"))
                        } else if (requireView().edtEmail.text.toString().length < 8 ||
                            requireView().edtEmail.text.toString().length > 10
                        ) {
                            msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_VALID_MOBILE_NUMBER"))
                        } else if (TextUtils.isEmpty(requireView().edtPassword.text.toString())) {
                            msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_PASSWORD"))
                        } else {
                            signInApi()
                        }
                    }
                    TextUtils.isEmpty(requireView().edtEmail.text.toString())
                    -> {
                        msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_EMAIL_ID"))
                    }
                    !GlobalMethods.isValidEmail(requireView().edtEmail.text.toString())
                    -> {
                        msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_VALID_EMAIL_ID"))
                    }
                    TextUtils.isEmpty(requireView().edtPassword.text.toString())
                    -> {
                        msgDialog("" + repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_PASSWORD"))
                    }
                    else -> {
                        signInApi()
                    }
                }
            }
            R.id.tvForgotPassword -> {
                replaceFragment(ForgotPasswordFragment(), true)
            }
        }
    }


    private fun signInApi() {
        // A "@" anywhere in the field selects email login; otherwise the same text is sent as the
        // mobile number with the picker's country code, and the unused fields are sent empty.
        val isEmail: Boolean = requireView().edtEmail!!.text.toString().contains("@")
        // When isInternetConnected() returns false, this method sends no request and shows
        // nothing.
        if (isInternetConnected()) {
            showLoading()
            repo.api.signInApi(
                repo.pref.languageCode,
                requireView().edtPassword!!.text.toString(),
                if (isEmail) requireView().edtEmail.text.toString() else "",
                if (!isEmail) requireView().ccp.selectedCountryCodeWithPlus else "",
                if (!isEmail) requireView().edtEmail.text.toString() else "",
                if (TextUtils.isEmpty(repo.pref.getOne_signal_player_id()))
                    "" else repo.pref.getOne_signal_player_id()!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<SignInApiResponse>> { response ->
                    hideLoading()
                    // Only HTTP 200 counts as success. Any other status code reaches the else
                    // branch.
                    if (response!!.code() == 200) {
                        msgDialog("" + repo.pref.getLabel("LBL_THANK_YOU_FOR_SIGN_IN"))
                        // Each profile field from the response payload is saved to preferences
                        // before the login flag is set.
                        repo.pref.setUser_id(response.body()!!.payload.userId)
                        repo.pref.setName(response.body()!!.payload.name)
                        repo.pref.setEmail(response.body()!!.payload.email)
                        repo.pref.setMobileCountryCode(
                            response.body()!!.payload.mobileCountryCode)
                        repo.pref.setMobile(response.body()!!.payload.mobile)
                        repo.pref.setProfilePicture(
                            response.body()!!.payload.profilePicture)
                        repo.pref.setStatus(response.body()!!.payload.status)
                        repo.pref.setAvailability_status(
                            response.body()!!.payload.availabilityStatus)
                        // The login flag is stored as the string "true", not as a boolean.
                        repo.pref.setLogin("true")
                        // After a successful login, this turns the device's OneSignal push
                        // subscription on.
                        OneSignal.setSubscription(true)

                        // Both fields are cleared before this fragment is replaced by
                        // HomeFragment, which is created with "signin".
                        requireView().edtEmail.setText("")
                        requireView().edtPassword.setText("")
                        replaceFragment(
                            HomeFragment("signin"),
                            false,
                            false
                        )

                    } else {
                        // The error response is passed to ApiClient.getError together with "Server
                        // Error", and the message from its result is shown.
                        msgDialog(
                            ApiClient.getError(response, "Server Error")
                                .error.message
                        )
                    }
                }, Consumer<Throwable> { e ->
                    Log.e("Throwable", "Throwable==" + e!!.localizedMessage.toString())
                    // On failure the error is logged and shown, and the loading indicator shown
                    // before the request is hidden.
                    hideLoading()
                    msgDialog("" + e.localizedMessage)
                }).also { disposables.add(it) }
        }
    }


}

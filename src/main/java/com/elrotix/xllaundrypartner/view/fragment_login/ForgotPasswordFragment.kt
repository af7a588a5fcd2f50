/*
 * Runs a password-reset screen. It reads one email-or-mobile input, validates it, asks the backend
 * for an OTP, and on success opens PhoneVerificationFragment with the details in its arguments.
 * The "where_from" argument is read once in initView and chooses between a mobile-only "profile"
 * mode and the mixed email/mobile mode. The text watcher, onClick and the choice of API call all
 * branch on that same field. Requests go through repo.api on the IO scheduler, results are handled
 * on the main thread, and each subscription is added to disposables.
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
import android.widget.ImageView
import android.widget.TextView
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.CheckEmailMobileApiResponse
import com.elrotix.xllaundrypartner.util.GlobalMethods
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_forgot_password.view.*
import retrofit2.Response

class ForgotPasswordFragment : BaseFragment(), View.OnClickListener {


    /**
     * Assigned in onCreateView. Every other method reads its views through this field, so touching
     * it before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var forgotView: View
    /**
     * Only "profile" changes behaviour. Any other value, including "", takes the same branches as
     * "forgot".
     */
    var where_from: String = "forgot"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        forgotView = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        return forgotView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        initView()
    }

    private fun setToolbar() {
        forgotView.findViewById<ImageView>(R.id.imgBack).setOnClickListener { baseActivity!!.onBackPressed() }
        // Shows the stored label when it is neither null nor empty, otherwise the fallback "Forgot
        // Password".
        forgotView.findViewById<TextView>(R.id.tvForgotPasswordLBL).setText(
            if (!repo.pref.getLabel("SH_FORGOT_PASSWORD").isNullOrEmpty()) repo.pref.getLabel("SH_FORGOT_PASSWORD")
            else "Forgot Password"
        )
    }


    private fun initView() {

        // getString falls back to "" only when the key exists but maps to null, and that "" then
        // behaves like the "forgot" mode.
        arguments?.let {
            if (it.containsKey("where_from")) {
                where_from = it.getString("where_from", "")
            }
        }


        // Profile mode accepts only mobile numbers, so the country picker and numeric keyboard are
        // set up before anything is typed.
        if (where_from == "profile") {
            forgotView.ccp.visibility = View.VISIBLE
            forgotView.edtEmailMobile.inputType = InputType.TYPE_CLASS_NUMBER
            // Each setTexts call is given both a built-in default text and a stored label key, for
            // the description and for the input hint.
            baseActivity!!.setTexts(
                forgotView.tvForgotPasswordDesc,
                "TEXTVIEW",
                "We will mobile you an OTP to reset your password.",
                repo.pref.getLabel("LBL_FORGOT_PASSWORD_WE_WILL_MOBILE_YOU_AN_OTP_TO_RESET_YOUR_PASSWORD")
            )

            baseActivity!!.setTexts(
                forgotView.edtEmailMobile,
                "TYPE_EDITTEXT_SETHINT",
                "Mobile",
                repo.pref.getLabel("PH_FORGOT_PASSWORD_MOBILE")
            )


        } else {

            baseActivity!!.setTexts(
                forgotView.tvForgotPasswordDesc,
                "TEXTVIEW",
                "We will email or mobile you an OTP to reset your password.",
                repo.pref.getLabel("LBL_FORGOT_PASSWORD_WE_WILL_EMAIL_OR_MOBILE_YOU")
            )

            baseActivity!!.setTexts(
                forgotView.edtEmailMobile,
                "TYPE_EDITTEXT_SETHINT",
                "Email address or Mobile",
                repo.pref.getLabel("PH_FORGOT_PASSWORD_EMAIL_ADDRESS_OR_MOBILE")
            )

        }

        editTextChangeEvent()
        forgotView.imgNextArrow.setOnClickListener(this)
    }

    private fun editTextChangeEvent() {

        forgotView.edtEmailMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit. In profile mode it reapplies the mobile setup. Otherwise the
            // country picker shows only while the text is all digits: "98" shows it, "98a" hides
            // it and switches the keyboard to email.
            override fun afterTextChanged(s: Editable) {

                val mob = forgotView.edtEmailMobile.text.toString()

                if (where_from == "profile") {

                    forgotView.ccp.visibility = View.VISIBLE
                    forgotView.edtEmailMobile.inputType = InputType.TYPE_CLASS_NUMBER

                } else {
                    // TextUtils.isDigitsOnly("") returns true, so the isNotEmpty check is what
                    // hides the picker for an empty field.
                    if (mob.isNotEmpty() && TextUtils.isDigitsOnly(mob)) {
                        // The input type stays text, so an email address may start with digits.
                        forgotView.ccp.visibility = View.VISIBLE

                    } else {
                        forgotView.ccp.visibility = View.GONE
                        forgotView.edtEmailMobile.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }
                }
            }
        })
    }


    override fun onClick(v: View) {

        if (v.id == R.id.imgNextArrow) {

            val isEmail: Boolean

            // Input counts as an e-mail unless it is all digits; from the profile it is always a mobile number
            if (where_from == "profile")
                isEmail = false
            else
                isEmail = !forgotView.edtEmailMobile.text.toString().matches("\\d+".toRegex())

            if (isEmail) {
                if (TextUtils.isEmpty(forgotView.edtEmailMobile.text.toString())) {
                    msgDialog(repo.pref.getLabel("MSG_FORGOT_PASSWORD_PLEASE_ENTER_EMAIL_ADDRESS"))
                } else if (!GlobalMethods.isValidEmail(forgotView.edtEmailMobile.text.toString())) {
                    msgDialog(repo.pref.getLabel("MSG_FORGOT_PASSWORD_PLEASE_ENTER_VALIDE_EMAIL_ADDRESS"))
                } else if (TextUtils.isEmpty(forgotView.edtEmailMobile.text.toString())) {
                    msgDialog(repo.pref.getLabel("MSG_FORGOT_PASSWORD_PLEASE_ENTER_PASSWORD"))
                } else {
                    forgotPasswordApi(isEmail)
                }
            } else {
                if (TextUtils.isEmpty(forgotView.edtEmailMobile.text.toString())) {
                    msgDialog(repo.pref.getLabel("MSG_LOGIN_PLEASE_ENTER_MOBILE_NUMBER"))
                } else if (forgotView.edtEmailMobile.text.toString().length < 8 || forgotView.edtEmailMobile.text.toString().length > 10) {
                    msgDialog(repo.pref.getLabel("MSG_PROFILE_PLEASE_ENTER_VALID_MOBILE_NUMBER"))
                } else if (TextUtils.isEmpty(forgotView.edtEmailMobile.text.toString())) {
                    msgDialog(repo.pref.getLabel("MSG_PROFILE_PLEASE_ENTER_PASSWORD"))
                } else {

                    // Profile mode first checks the number with the server. The forgot mode sends
                    // the OTP request straight away with isEmail false.
                    if (where_from == "profile") {
                        checkExistEmailMobileApi()
                    } else {
                        forgotPasswordApi(isEmail)
                    }

                }

            }
        }
    }

    /**
     * Sends an empty email, the picker's code with its plus sign, the typed number and the stored
     * name. getName()!! throws if no name is stored. When isInternetConnected() is false, no
     * request is made.
     */
    private fun checkExistEmailMobileApi() {
        if (isInternetConnected()) {
            showLoading()
            repo.api
                .checkEmailMobileApi(
                    repo.pref.languageCode,
                    "",
                    forgotView.ccp.selectedCountryCodeWithPlus,
                    forgotView.edtEmailMobile.text.toString(),
                    repo.pref.getName()!!
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<CheckEmailMobileApiResponse>> { t ->
                    hideLoading()
                    // Only HTTP 200 counts as success. Any other code is handed to
                    // ApiClient.getError with the fallback "Server Error", and its message is
                    // shown.
                    if (t.code() == 200) {

                        val phoneVerificationFragment =
                            PhoneVerificationFragment()
                        val bundle = Bundle()
                        bundle.putString(
                            "mobileCountryCode",
                            forgotView.ccp.getSelectedCountryCodeWithPlus()
                        )
                        bundle.putString(
                            "mobile",
                            forgotView.edtEmailMobile.text.toString()
                        )
                        bundle.putString("from", "profile")
                        // The OTP and verifyMobileId from the response are turned into strings
                        // with "" +. The body is force-unwrapped, so a 200 with no body does not
                        // reach the navigation step.
                        bundle.putString("otp", "" + t.body()!!.payload.otp)
                        bundle.putString(
                            "verifyMobileID",
                            "" + t.body()!!.payload.verifyMobileId
                        )
                        phoneVerificationFragment.arguments = bundle

                        // Clears the field before navigating, so it is empty when the user comes
                        // back through the back stack. This setText also fires the text watcher.
                        forgotView.edtEmailMobile.setText("")
                        replaceFragment(phoneVerificationFragment, true, true)
                    } else {
                        msgDialog(
                            ApiClient.getError(t, "Server Error").error.message
                        )
                    }
                }, Consumer {
                    // Failed requests are logged, the loader is hidden and the throwable's message
                    // is shown. The "" + prefix turns a null message into the text "null".
                    Log.e("Throwable", "Throwable==" + it.localizedMessage.toString())
                    hideLoading()
                    msgDialog("" + it.localizedMessage)
                }).also { disposables.add(it) }
        }
    }

    private fun forgotPasswordApi(isEmail: Boolean) {
        if (isInternetConnected()) {
            showLoading()
            repo.api
                .forgotPasswordApi(
                    repo.pref.languageCode,
                    if (isEmail) forgotView.edtEmailMobile.text.toString() else "",
                    if (!isEmail) forgotView.ccp.selectedCountryCodeWithPlus else "",
                    if (!isEmail) forgotView.edtEmailMobile.text.toString() else ""
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<CheckEmailMobileApiResponse>> { t ->
                    hideLoading()
                    if (t.code() == 200) {
                        val phoneVerificationFragment =
                            PhoneVerificationFragment()
                        val bundle = Bundle()
                        // "from" is always "forgot" here, even when where_from is "profile". The
                        // bundle gets either "email" or the "mobile"/"mobileCountryCode" pair,
                        // never both, and unlike the profile path it has no verifyMobileID.
                        bundle.putString("from", "forgot")
                        if (isEmail) bundle.putString("email", "" + forgotView.edtEmailMobile.text.toString()) else {
                            bundle.putString("mobile", "" + forgotView.edtEmailMobile.text.toString())
                            bundle.putString(
                                "mobileCountryCode",
                                "" + forgotView.ccp.getSelectedCountryCodeWithPlus()
                            )
                        }
                        bundle.putString("otp", "" + t.body()!!.payload.otp)
                        phoneVerificationFragment.arguments = bundle
                        // Navigates with the same flags as the profile path. This fragment's input
                        // is left as typed.
                        replaceFragment(phoneVerificationFragment, true, true)
                    } else {
                        msgDialog(
                            ApiClient.getError(t, "Server Error").error.message
                        )
                    }
                }, Consumer {
                    // Same failure handling as the existence check: log the error, hide the
                    // loader, show the message.
                    Log.e("Throwable", "Throwable==" + it.localizedMessage.toString())
                    hideLoading()
                    msgDialog("" + it.localizedMessage)
                }).also { disposables.add(it) }
        }
    }

}

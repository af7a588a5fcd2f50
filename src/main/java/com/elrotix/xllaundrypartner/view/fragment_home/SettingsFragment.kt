/*
 * Runs the partner app's settings screen. Once the view exists it sets the toolbar and labels,
 * registers click handling, and starts two requests: one loads the CMS page links and one loads
 * the profile's notification flag. The isNotification field and the URL fields are shared state.
 * Network callbacks write them, and onClick reads them to choose what to send or open. The
 * notification switch is sent through updateProfileApi, and sign-out runs only after a
 * confirmation dialog. Every subscription is added to disposables.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.onesignal.OneSignal
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SettingsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds the last notification state the server reported or accepted. It stays true until the
     * profile response arrives, and onClick sends its opposite when the switch is tapped.
     */
    var isNotification = true
    /**
     * These links stay empty strings until the CMS response sets them. A tap on privacy or terms
     * before then passes an empty URL to WebViewFragment.
     */
    var termsConditionUrl: String = ""
    var privacyPolicyUrl: String = ""
    var legalUrl: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        setLabel()
        initView()
    }

    private fun setLabel() {
        // Each call passes the view, the type string "TEXTVIEW", an English text and the stored
        // label for a key. setTexts decides how the English text and the stored label are used.
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvNotificationsLBL), "TEXTVIEW", "App Notifications", repo.pref.getLabel("LBL_SAETTINGS_APP_NOTIFICATIONS"))
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvPrivacyPolicyLBL), "TEXTVIEW", "Privacy Policy", repo.pref.getLabel("LBL_SETTINGS_PRIVACY_POLICY"))
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvTermsLBL), "TEXTVIEW", "Terms & Conditions", repo.pref.getLabel("LBL_SETTINGS_TERM_AND_CONDITIONS"))
        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvSignoutLBL), "TEXTVIEW", "Sign out", repo.pref.getLabel("BTN_SETTINGS_SIGN_OUT"))
    }


    private fun initView() {
        // The cards, the switch and the logout row all use this fragment as their listener, and
        // onClick dispatches on the view id.
        requireView().findViewById<CardView>(R.id.cardNotifications).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardPrivacyPolicy).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardTerms).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSwitchNotification).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llLogout).setOnClickListener(this)
        // The two requests are not chained, so their responses can arrive in either order. Only
        // the profile request shows the loading indicator.
        getCMSApi()
        getProfileApi()

    }

    private fun getCMSApi() {
        // When offline, nothing is requested and the URL fields keep their current values.
        if (isInternetConnected()) {
            repo.api.getCMSListApi(repo.pref.languageCode, "partner")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response!!.code() == 200) {
                            // An empty payload leaves all three URLs unchanged. Codes are matched
                            // exactly, and if two entries share a code the later one wins.
                            if (response.body()!!.payload.size > 0) {
                                // Keep the links of the CMS pages this screen opens
                                response.body()!!.payload.forEach { data ->
                                    if (data.code.equals("TERM_CONDITION")) {
                                        termsConditionUrl = data.link
                                    }
                                    if (data.code.equals("PRIVACY_POLICY")) {
                                        privacyPolicyUrl = data.link
                                    }
                                    if (data.code.equals("LEGAL")) {
                                        legalUrl = data.link
                                    }
                                }
                            }

                        } else {
                            // For any status other than 200, the message comes from
                            // ApiClient.getError, which is given "Server Error" as the fallback
                            // argument.
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }
                    }) { throwable -> Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString()) }.also { disposables.add(it) }
        }

    }

    private fun getProfileApi() {
        if (isInternetConnected()) {
            showLoading()

            // The !! on the stored user id throws if no id is saved.
            repo.api.getDisplayProfileApi(repo.pref.languageCode, repo.pref.getUser_id()!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideLoading()
                        if (response!!.code() == 200) {
                            // The == true check means both a null flag and false show the switch
                            // as off.
                            if (response.body()!!.payload.is_notification == true) {
                                isNotification = true
                                requireView().findViewById<ImageView>(R.id.ivSwitchNotification).setImageResource(R.drawable.ic_switch_on)

                            } else {
                                isNotification = false
                                requireView().findViewById<ImageView>(R.id.ivSwitchNotification).setImageResource(R.drawable.ic_switch_off)

                            }


                        } else {
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }

                    }) { throwable ->
                        Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                        // On failure the switch keeps its layout image and isNotification stays
                        // true.
                        hideLoading()
                    }.also { disposables.add(it) }

        }

    }

    private fun setToolbar() {
        requireView().findViewById<ImageView>(R.id.imgNotification).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgNotification).setOnClickListener {
            replaceFragment(NotificationFragment(), true)
        }

        requireView().findViewById<ImageView>(R.id.imgLeftIcon).setOnClickListener(this)
        // The title falls back to "Settings" when the SH_SETTINGS label is null or empty.
        requireView().findViewById<TextView>(R.id.tvTitle).text = if (repo.pref.getLabel("SH_SETTINGS").isNullOrEmpty()) "Settings" else repo.pref.getLabel("SH_SETTINGS")
    }

    override fun onClick(view: View?) {
        // The !! throws if onClick is called with a null view.
        when (view!!.id) {
            R.id.cardNotifications -> {
            }
            R.id.cardPrivacyPolicy -> {
                // The page title comes from a stored label, and the URL is whatever the CMS
                // response set.
                replaceFragment(WebViewFragment("" + repo.pref.getLabel("SH_PRIVACY_POLICY").toString(), "" + privacyPolicyUrl), true)

            }
            R.id.cardTerms -> {
                replaceFragment(WebViewFragment("" + repo.pref.getLabel("SH_TERM_AND_CONDITIONS").toString(), "" + termsConditionUrl), true)

            }
            // This requires the host activity to be a HomeActivity, because the cast throws
            // otherwise. It opens the drawer from the start edge.
            R.id.imgLeftIcon -> (baseActivity as HomeActivity).findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
            R.id.ivSwitchNotification -> {
                // Profile updates are multipart, so each value is wrapped as a text/plain request
                // body.
                val codeBody = RequestBody.create("text/plain".toMediaTypeOrNull(), repo.pref.languageCode.toString())
                val useridBody = RequestBody.create("text/plain".toMediaTypeOrNull(), repo.pref.getUser_id().toString())


                // Send the opposite of the current state; the switch icon and the flag follow on
                // success
                if (isNotification) {
                    // For example, when isNotification is true, "false" is sent and false is
                    // passed. A 200 response then sets the field to false and shows ic_switch_off.
                    updateProfileApi(codeBody, useridBody, null, null, null, RequestBody.create("text/plain".toMediaTypeOrNull(), "false"), null, false)
                } else {
                    updateProfileApi(codeBody, useridBody, null, null, null, RequestBody.create("text/plain".toMediaTypeOrNull(), "true"), null, true)

                }

            }
            R.id.llLogout -> {
                confirmationDialog("logout")
            }
        }
    }

    /**
     * The isNotification parameter shadows the field. It carries the value being sent, and on
     * success it decides the icon and becomes the field's value, so both follow the server.
     */
    private fun updateProfileApi(codeBody: RequestBody, useridBody: RequestBody, name: RequestBody? = null, mobileCountryCode: RequestBody? = null, mobile: RequestBody? = null, isNotificationBody: RequestBody? = null, profilePicBody: MultipartBody.Part? = null, isNotification: Boolean) {
        // When offline, no request is made and neither the switch nor the field changes.
        if (isInternetConnected()) {
            showLoading()

            // The screen passes only the language, user id and notification parts, and sends the
            // name, country code, mobile and picture parts as null.
            repo.api.updateProfileApi(codeBody, useridBody, name, mobileCountryCode, mobile, isNotificationBody, profilePicBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideLoading()
                        // Only a 200 response changes the field and the icon. A failed request
                        // only hides the loading indicator, so the previous state remains.
                        if (response!!.code() == 200) {
                            this@SettingsFragment.isNotification = isNotification
                            if (!isNotification) {
                                requireView().findViewById<ImageView>(R.id.ivSwitchNotification).setImageResource(R.drawable.ic_switch_off)

                            } else {
                                requireView().findViewById<ImageView>(R.id.ivSwitchNotification).setImageResource(R.drawable.ic_switch_on)

                            }
                            hideLoading()

                        } else {
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }

                    }) { hideLoading() }.also { disposables.add(it) }
        }
    }

    /**
     * type is not used in the dialog. It is passed unchanged to signOutApi, and this screen only
     * supplies "logout". The title, message and button texts all come from stored labels.
     */
    private fun confirmationDialog(type: String) {
        val title = "" + repo.pref.getLabel("MSG_SETTINGS_LOGOUT")
        val msg = "" + repo.pref.getLabel("MSG_SETTINGS_ARE_YOU_SURE_WANT_TO_LOGOUT")

        val builder = AlertDialog.Builder(baseActivity!!)
        builder.setTitle("" + title)
                .setMessage("" + msg)
                .setCancelable(true)
                .setPositiveButton("" + repo.pref.getLabel("LBL_NOTIFICATION_YES")) { dialog, id ->
                    dialog.dismiss()
                    // The sign-out request starts only from the positive button. The negative
                    // button and cancelling only dismiss the dialog.
                    signOutApi(type)
                }
                .setNegativeButton("" + repo.pref.getLabel("LBL_NOTIFICATION_NO")) { dialog, id -> dialog.dismiss() }
        builder.create().show()
    }


    private fun signOutApi(type: String) {
        if (isInternetConnected()) {
            showLoading()

            // The user id is force-unwrapped here as well, and type travels along with the fixed
            // "partner" value.
            repo.api.logoutDeleteApi(repo.pref.languageCode, "partner", type, repo.pref.getUser_id()!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        hideLoading()
                        if (response!!.code() == 200) {

                            // The success text is read before the preferences are cleared in the
                            // following steps.
                            msgDialog("" + repo.pref.getLabel("MSG_SETTINGS_LOGOUT_SUCCESSFULLY"))
                            // Push subscription is switched off first. The login value is then set
                            // to empty and all preferences are cleared before the sign-in screen
                            // replaces this one.
                            OneSignal.setSubscription(false)
                            repo.pref.setLogin("")
                            repo.pref.clearSharedPreference()

                            replaceFragment(SignInFragment(), false, false)

                        } else {
                            msgDialog(ApiClient.getError(response, "Server Error").error.message)
                        }

                    }) { throwable ->
                        Log.e("Throwable", "Throwable==" + throwable.localizedMessage.toString())
                        // On failure the user stays signed in here, and preferences and the push
                        // subscription are left untouched.
                        hideLoading()
                    }.also { disposables.add(it) }

        }

    }


}

/*
 * Lets the user change their password. Once the view exists, the toolbar gets a back arrow and
 * title, the three field hints get labels from preferences, and the next arrow is wired up. Taps
 * on the arrow and on the back icon both go through onClick, which runs the field checks in a
 * fixed order. When every check passes, changePasswordApi sends the request on an IO thread and
 * handles the reply on the main thread.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangePasswordFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three helpers call requireView(), which throws until onCreateView has returned a
        // view, so they must run from here or later.
        setToolbar()
        setLabel()
        initView()
    }

    private fun setLabel() {
        baseActivity!!.setTexts(requireView().findViewById<EditText>(R.id.edtCurrentPassword), "TYPE_EDITTEXT_SETHINT", requireView().findViewById<EditText>(R.id.edtCurrentPassword).hint.toString(), repo.pref.getLabel("PH_CHANGE_PASSWORD_ENTER_CURRENT_PASSWORD"))
        baseActivity!!.setTexts(requireView().findViewById<EditText>(R.id.edtPassword), "TYPE_EDITTEXT_SETHINT", requireView().findViewById<EditText>(R.id.edtPassword).hint.toString(), repo.pref.getLabel("PH_CHANGE_PASSWORD_ENTER_NEW_PASSWORD"))
        baseActivity!!.setTexts(requireView().findViewById<EditText>(R.id.edtConfirmPassword), "TYPE_EDITTEXT_SETHINT", requireView().findViewById<EditText>(R.id.edtConfirmPassword).hint.toString(), repo.pref.getLabel("PH_CHANGE_PASSWORD_ENTER_CONFIRM_PASSWORD"))
    }

    private fun setToolbar() {
        requireView().findViewById<ImageView>(R.id.imgLeftIcon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setImageResource(R.drawable.ic_back_arrow)
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).setText(""+repo.pref.getLabel("SH_CHANGE_PASSWORD"))
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.imgNextArrow).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        val edtCurrentPassword = requireView().findViewById<EditText>(R.id.edtCurrentPassword)
        val edtPassword = requireView().findViewById<EditText>(R.id.edtPassword)
        val edtConfirmPassword = requireView().findViewById<EditText>(R.id.edtConfirmPassword)
        when (id) {
            R.id.imgNextArrow -> {
                // The checks run top to bottom and stop at the first failure, so only one message
                // is shown per tap; the emptiness and six-character checks use trimmed text, so "
                // abc  " trims to "abc", has length 3, and is rejected.
                if (TextUtils.isEmpty(edtCurrentPassword.text.toString().trim())) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASSWORD_PLEASE_ENTER_CURRENT_PASSSWORD"))
                } else if (edtCurrentPassword.text.toString().trim().length < 6) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_PLEASE_ENTER_CURRENT_PASSWORD_AT_LEAST_SIX_DIGITS"))
                } else if (TextUtils.isEmpty(edtPassword.text.toString().trim())) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_PLEASE_ENTER_NEW__CONFIRM_PASSWORD"))
                } else if (edtPassword.text.toString().trim().length < 6) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_PLEASE_ENTER_PASSWORD_AT_LEAST_SIX_DIGITS"))
                } else if (TextUtils.isEmpty(edtConfirmPassword.text.toString().trim())) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASSWORD_PLEASE_ENTER_CONFIRM_PASSSWORD"))
                } else if (edtPassword.text.toString() != edtConfirmPassword.text.toString()) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_CONFIRM_PASSWORD_SHOULD_BE_SAME_AS_PASSWORD"))
                } else {
                    changePasswordApi()
                }
            }
            R.id.imgLeftIconBack -> {
                baseActivity!!.onBackPressed()
            }
        }

    }

    private fun changePasswordApi() {
        // When isInternetConnected() is false, no request is sent and the loading indicator is not
        // shown.
        if (isInternetConnected()) {
            showLoading()
            val edtCurrentPassword = requireView().findViewById<EditText>(R.id.edtCurrentPassword)
            val edtConfirmPassword = requireView().findViewById<EditText>(R.id.edtConfirmPassword)
            // The confirmation field is sent as the new password, and the check in onClick has
            // already made it equal to edtPassword; the text goes untrimmed, and the subscription
            // is added to disposables.
            repo.api.changePasswordApi(repo.pref.languageCode, repo.pref.getUser_id()!!, edtCurrentPassword.text.toString(), edtConfirmPassword.text.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                hideLoading()
                // Only HTTP 200 counts as success; any other code, such as 201 or 400, goes to the
                // error branch.
                if (response!!.code() == 200) {
                    msgDialog(repo.pref.getLabel("MSG_CHANGE_PASS_YOUR_PASSWORD_CHANGED_SUCCESSFULLY"))
                    // The success message is requested first, and then the screen is left through
                    // back navigation.
                    baseActivity!!.onBackPressed()
                } else {
                    // Non-200 replies are passed to ApiClient.getError together with the fallback
                    // text "Server Error", and the resulting error message is shown.
                    msgDialog(ApiClient.getError(response, "Server Error").error.message)
                }
            }) { error ->
                Log.e("Throwable", "Throwable==" + error.localizedMessage.toString())
                // The loading indicator is hidden on the failure path as well as on the success
                // path.
                hideLoading()
                // Prefixing an empty string turns a null localizedMessage into the text "null"
                // instead of passing a null argument.
                msgDialog("" + error.localizedMessage)
            }.also { disposables.add(it) }
        }
    }
}

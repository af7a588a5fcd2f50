/*
 * Shows and edits the signed-in partner's profile. On view creation it sets up the toolbar, wires
 * the click handlers, builds the image picker and fetches the profile to fill name, email, photo,
 * mobile number and country code. Saving a name and picking a photo both go through
 * updateProfileApi, which sends multipart form parts. On HTTP 200 it copies the returned payload
 * into preferences and calls HomeActivity.updateProfile. Password and mobile-number changes are
 * handed off to other fragments. Network calls run on the io scheduler, results are handled on the
 * main thread, and every subscription is added to disposables.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.hbb20.CountryCodePicker
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.util.ImagePicker
import com.elrotix.xllaundrypartner.util.setLabel
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.fragment_login.ForgotPasswordFragment

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileFragment : BaseFragment(), View.OnClickListener {

    /**
     * Local path of the photo most recently returned by the picker; it stays empty until the user
     * picks one.
     */
    var filePath = ""
    lateinit var picker: ImagePicker
    /**
     * Assigned only inside the picker callback, so reading it before a photo has been picked
     * throws UninitializedPropertyAccessException.
     */
    lateinit var profile_pic_body: MultipartBody.Part

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * setToolbar and initView need requireView(), which only works after onCreateView has returned
     * a view. setLabels runs after initView has started the profile fetch, but the fetch result is
     * delivered through the main-thread scheduler later, so the mobile number text it writes
     * replaces the label text that setLabels puts in tvMobileNumber.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        initView()
        setLabels()
    }

    private fun initView() {
        //setting size of country code picker
        requireView().findViewById<CountryCodePicker>(R.id.ccp).setTextSize(baseActivity!!.resources.getDimension(R.dimen._12ssp).toInt())
        // Each of the three picker strings falls back to fixed English text when its stored label
        // is null or empty.
        requireView().findViewById<CountryCodePicker>(R.id.ccp).setLabel("${if (repo.pref.getLabel("LBL_SELECT_A_COUNTRY")
                .isNullOrEmpty()
        ) "Select a country" else repo.pref.getLabel("LBL_SELECT_A_COUNTRY")}",
            "${if (repo.pref.getLabel("LBL_SEARCH")
                    .isNullOrEmpty()
            ) "Search" else repo.pref.getLabel("LBL_SEARCH")}",
            "${if (repo.pref.getLabel("LBL_NO_RESULT_FOUND")
                    .isNullOrEmpty()
            ) "No Result found" else repo.pref.getLabel("LBL_NO_RESULT_FOUND")}")


        requireView().findViewById<ImageView>(R.id.imgNextArrow).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardPassword).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.frameProfilePhoto).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardMobileNumber).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btnSave).setOnClickListener(this)

        setPicker()

        getDisplayProfileApi()
    }

    private fun setPicker() {
        // A new picker is built every time the view is created, and its callback does all the work
        // of a photo change: preview, build the upload part, then call the API.
        picker = ImagePicker(repo)
        picker.setListener(object : ImagePicker.onUpdate {
            override fun set(path: String) {
                filePath = path

                // Shows the picked local file at once, before the upload finishes; ic_user covers
                // loading and a failed load.
                Glide.with(requireActivity())
                    .load(File(filePath))
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(requireView().findViewById<CircleImageView>(R.id.imgProfilePic))

                val file = File(filePath)
                Log.e("file", "" + file)

                // The body is built from the File itself, so its contents are read when the
                // request is sent, not here.
                val reqFile = RequestBody.create(
                    "multipart/form-data".toMediaTypeOrNull(),
                    file
                )

                // The form field is "profile_picture", and the full absolute path is used as the
                // part's filename.
                profile_pic_body = MultipartBody.Part.createFormData(
                    "profile_picture",
                    file.absolutePath, reqFile
                )

                // Because of the string concatenation, a null language code or user id is sent as
                // the text "null".
                var languageCodeBody =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.languageCode)
                var useridBody =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.getUser_id())

                // Name, country code and mobile are passed as null, so only the photo part is
                // sent. The null name also selects the photo-updated message on success.
                updateProfileApi(languageCodeBody, useridBody, null, null, null, profile_pic_body)
            }
        })
    }

    /**
     * Does nothing when there is no connection. The sixth API argument is always null from here,
     * and hideLoading runs in both the success and error handlers.
     */
    private fun updateProfileApi(
        codeBody: RequestBody,
        useridBody: RequestBody,
        _name: RequestBody? = null,
        _mobileCountryCode: RequestBody? = null,
        _mobile: RequestBody? = null,
        profilePicBody: MultipartBody.Part? = null
    ) {
        if (isInternetConnected()) {
            repo.api.updateProfileApi(
                codeBody,
                useridBody,
                _name,
                _mobileCountryCode,
                _mobile, null,
                profilePicBody
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // Only status 200 counts as success. Any other code is parsed by
                    // ApiClient.getError, with "Server Error" passed as its fallback text.
                    if (response.code() == 200) {
                        // A non-null _name means the call came from the Save button. For example,
                        // Save sends a name and gets the profile-updated message, while a photo
                        // pick sends null and gets the photo message.
                        if (_name != null) {
                            msgDialog("${repo.pref.getLabel("LBL_PROFILE_PROFILE_UPDATED_SUCCESSFULLY")}")
                        } else {
                            msgDialog("${repo.pref.getLabel("LBL_PROFILE_PROFILE_PHOTO_UPDATED_SUCCESSFULLY")}")
                        }
                        // The payload is written back into preferences so that
                        // HomeActivity.updateProfile and other screens read the new values. Each
                        // !! throws if the 200 response has no body.
                        repo.pref.setUser_id(response.body()!!.payload.userId)
                        repo.pref.setName(response.body()!!.payload.name)
                        repo.pref.setEmail(response.body()!!.payload.email)
                        repo.pref.setMobileCountryCode(response.body()!!.payload.mobileCountryCode)
                        repo.pref.setMobile(response.body()!!.payload.mobile)
                        repo.pref.setProfilePicture(
                            response.body()!!.payload.profilePicture)
                        repo.pref.setStatus(response.body()!!.payload.status)

                        (activity as HomeActivity).updateProfile()

                        // The header name is copied from the edit text, not from the returned
                        // payload.
                        if (_name != null) {
                            requireView().findViewById<TextView>(R.id.tvUserName)
                                .text = requireView().findViewById<EditText>(R.id.edtFullName)
                                .text.toString()
                        }
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                },
                    { e ->
                        hideLoading()
                        // Transport or parsing failures show the exception's message; the
                        // concatenation turns a null message into "null".
                        msgDialog("" + e.localizedMessage)
                    }).also { disposables.add(it) }
        }
    }

    /**
     * Runs once per view creation and fills both the header views and the edit fields from the
     * same response.
     */
    private fun getDisplayProfileApi() {
        if (isInternetConnected()) {
            showLoading()
            repo.api.getDisplayProfileApi(
                repo.pref.languageCode,
                repo.pref.getUser_id()!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.code() == 200) {
                        requireView().findViewById<TextView>(R.id.tvUserName)
                            .text = "" + response.body()!!.payload.name

                        requireView().findViewById<TextView>(R.id.tvEmailAddress)
                            .text = "" + response.body()!!.payload.email

                        Glide.with(baseActivity!!)
                            .load(response.body()!!.payload.profilePicture)
                            .error(R.drawable.ic_user)
                            .placeholder(R.drawable.ic_user)
                            .into(requireView().findViewById<CircleImageView>(R.id.imgProfilePic))

                        requireView().findViewById<EditText>(R.id.edtEmailAddress_profile)
                            .setText("" + response.body()!!.payload.email)
                        // The email is displayed but cannot be edited on this screen.
                        requireView().findViewById<EditText>(R.id.edtEmailAddress_profile)
                            .isEnabled = false

                        requireView().findViewById<EditText>(R.id.edtFullName)
                            .setText(response.body()!!.payload.name)

                        requireView().findViewById<TextView>(R.id.tvMobileNumber)
                            .setText(response.body()!!.payload.mobile)
                        // substring(0, length) keeps the whole string, so "91" becomes 91. Any
                        // non-digit character, such as a leading "+", makes toInt throw
                        // NumberFormatException.
                        requireView().findViewById<CountryCodePicker>(R.id.ccp)
                            .setCountryForPhoneCode(
                                response.body()!!.payload.mobileCountryCode.substring(
                                    0,
                                    response.body()!!.payload.mobileCountryCode.length
                                )
                                    .toInt()
                            )
                        // The country picker is read-only here; the mobile number is changed
                        // through the cardMobileNumber flow instead.
                        requireView().findViewById<CountryCodePicker>(R.id.ccp)
                            .isEnabled = false

                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                },
                    { e ->
                        Log.e("Throwable", "Throwable==" + e.localizedMessage.toString())
                        hideLoading()
                        msgDialog("" + e.localizedMessage)
                    }).also { disposables.add(it) }
        }
    }

    /**
     * For each view it passes a type tag, a fixed English default and the stored localized label
     * to setTexts on the base activity.
     */
    private fun setLabels() {
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvFullNameLBL),
            "TEXTVIEW",
            "Full Name",
            repo.pref.getLabel("LBL_PROFILE_FULL_NAME"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.edtFullName),
            "TYPE_EDITTEXT_SETHINT",
            "Full Name",
            repo.pref.getLabel("PH_PROFILE_ENTER_FULL_NAME"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvEmailAddressLBL),
            "TEXTVIEW",
            "Email Address",
            repo.pref.getLabel("LBL_PROFILE_EMAIL_ADDRESS"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.edtEmailAddress_profile),
            "TYPE_EDITTEXT_SETHINT",
            "Email Address",
            repo.pref.getLabel("PH_PROFILE_ENTER_EMAIL_ADDRESS"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvMobileNumberLBL),
            "TEXTVIEW",
            "Mobile Number",
            repo.pref.getLabel("LBL_PROFILE_MOBILE_NUMBER"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvMobileNumber),
            "TEXTVIEW",
            "Mobile Number",
            repo.pref.getLabel("PH_PROFILE_ENTER_MOBILE_NUMBER"))
        baseActivity!!.setTexts(requireView().findViewById(R.id.tvPasswordLBL),
            "TEXTVIEW",
            "Password",
            repo.pref.getLabel("LBL_PROFILE_PASSWORD"))

    }

    private fun setToolbar() {
        requireView().findViewById<ImageView>(R.id.imgLeftIcon)
            .setOnClickListener(this)
        // Uses the SH_PROFILE label when it is non-empty, otherwise "Profile".
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            if (!repo.pref.getLabel("SH_PROFILE")
                    .isNullOrEmpty()
            ) repo.pref.getLabel("SH_PROFILE") else "Profile"
    }

    override fun onClick(view: View?) {
        // The !! throws if onClick is called with a null view.
        when (view!!.id) {

            R.id.btnSave -> {
                var fullName = requireView().findViewById<EditText>(R.id.edtFullName)
                    .text.toString()

                // The check uses the trimmed text, so "   " is rejected. The untrimmed text is
                // what gets sent on the next step.
                if (TextUtils.isEmpty(fullName.trim())) {
                    msgDialog("${repo.pref.getLabel("MSG_PROFILE_PLEASE_ENTER_FULL_NAME")}")
                    return
                }

                var languageCodeBody =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.languageCode)
                var useridBody =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), "" + repo.pref.getUser_id())

                // Only the name part is added, and the photo part is null, so this call never
                // uploads an image.
                updateProfileApi(
                    languageCodeBody,
                    useridBody,
                    RequestBody.create("text/plain".toMediaTypeOrNull(), "" + requireView().findViewById<EditText>(R.id.edtFullName)
                        .text.toString()),
                    null,
                    null,
                    null
                )

            }

            R.id.cardPassword -> {
                replaceFragment(ChangePasswordFragment(), true)
            }

            // The forgot password screen in its "profile" mode checks the new number, then the
            // code screen updates the profile with it.
            R.id.cardMobileNumber -> {
                val forgotPasswordFragment = ForgotPasswordFragment()
                forgotPasswordFragment.arguments = Bundle().apply { putString("where_from", "profile") }
                replaceFragment(forgotPasswordFragment, true)
            }

            R.id.frameProfilePhoto -> {
                // Showing a dialog fragment that is already added throws IllegalStateException, so
                // a second tap while the picker is open is ignored.
                if (picker.isAdded) return
                // If fragmentManager is null, for example when the fragment is detached, the tap
                // does nothing; the picker is shown with an empty tag.
                fragmentManager?.let { picker.show(it, "") }
            }

            // Opens the host's navigation drawer; the cast assumes the host activity is
            // HomeActivity.
            R.id.imgLeftIcon -> {
                (baseActivity as HomeActivity).findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
            }
        }

    }

}

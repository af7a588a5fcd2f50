/*
 * Exercises the profile, settings and account parts of HomeActivity against the stub backend:
 * saving the name, uploading a photo, replacing the mobile number through a code, changing the
 * password, the notification switch, the policy pages and signing out. openProfile and
 * openSettings wait for labels and for HomeFragment before navigating, then return the root view
 * of the opened fragment. Several tests confirm the server side by calling repo.api directly and
 * blocking on the first result.
 */
package com.elrotix.xllaundrypartner

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.repository.response.SettingApiResponse
import com.elrotix.xllaundrypartner.util.CustomOtpView
import com.elrotix.xllaundrypartner.util.ImagePicker
import com.elrotix.xllaundrypartner.view.activity.HomeActivity
import com.elrotix.xllaundrypartner.view.fragment_home.ChangePasswordFragment
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_home.ProfileFragment
import com.elrotix.xllaundrypartner.view.fragment_home.SettingsFragment
import com.elrotix.xllaundrypartner.view.fragment_home.WebViewFragment
import com.elrotix.xllaundrypartner.view.fragment_login.ForgotPasswordFragment
import com.elrotix.xllaundrypartner.view.fragment_login.PhoneVerificationFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.onesignal.OneSignal

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProfileSettingsTest : AppTest() {

    /**
     * Waits until the user name shows the seeded shop name, so later reads see server data and not
     * whatever the screen shows before the profile loads.
     */
    private fun HomeActivity.openProfile(): View {
        waitForLabels()
        waitForScreen<HomeFragment>()
        findViewById<View>(R.id.llAccount).performClick()
        val profile = waitForScreen<ProfileFragment>().requireView()
        waitFor("profile") { profile.text(R.id.tvUserName) == "Bright Wash Shop" }
        return profile
    }

    private fun HomeActivity.openSettings(): View {
        waitForLabels()
        waitForScreen<HomeFragment>()
        // Side-menu row 2 is settings.
        findViewById<RecyclerView>(R.id.rvSideMenuNav).row(2).click(R.id.llMainSideMenu)
        return waitForScreen<SettingsFragment>().requireView()
    }

    /**
     * Calls the sign-in endpoint directly, bypassing the UI, and blocks for the first response.
     * Returns true only on HTTP 200.
     */
    private fun HomeActivity.signInWorks(password: String) =
        repo.api.signInApi("", password, "partner@xllaundry.test", "", "", "").blockingFirst().code() == 200

    /**
     * The email is shown but cannot be edited. A name of only spaces is rejected, and a real name
     * is saved and appears in both the profile and the activity's own header. After the backend
     * stops, saving again must show a message starting with Failed to connect.
     */
    @Test
    fun profileShowsTheServerDetailsAndSavesTheName() {
        val activity = launch()
        val profile = activity.openProfile()
        assertEquals("partner@xllaundry.test", profile.text(R.id.edtEmailAddress_profile))
        assertFalse(profile.findViewById<View>(R.id.edtEmailAddress_profile).isEnabled)
        assertEquals("5550100100", profile.text(R.id.tvMobileNumber))
        assertEquals("+1", profile.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus)

        profile.type(R.id.edtFullName, "  ")
        profile.click(R.id.btnSave)
        activity.waitForMessage("Please enter your full name.")
        profile.type(R.id.edtFullName, "Bright Wash & Dry")
        profile.click(R.id.btnSave)
        activity.waitForMessage("Profile updated.")
        assertEquals("Bright Wash & Dry", profile.text(R.id.tvUserName))
        assertEquals("Bright Wash & Dry", activity.findViewById<TextView>(R.id.tvUserName).text.toString())

        backend.stop()
        profile.click(R.id.btnSave)
        waitFor("failure shown") { activity.messages().any { it.startsWith("Failed to connect") } }
    }

    @Test
    fun pickedPhotoIsUploaded() {
        val activity = launch()
        val profile = activity.openProfile()
        profile.click(R.id.frameProfilePhoto)
        // Lets the picker fragment be added before the lookup; single() fails unless exactly one
        // ImagePicker is present.
        idle()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<ImagePicker>().single()
        assertEquals("Take Photo", picker.requireView().text(R.id.tvTakePhoto))
        picker.requireView().click(R.id.tvChoosePhoto)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The picked file is a temporary copy of a stub upload, returned as a file: Uri in the
        // result intent.
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(File("stubs/backend/uploads/shop1.png").readBytes()) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        activity.waitForMessage("Profile photo updated.")
        // The saved picture URL must point into the backend uploads with the profile_1_ prefix.
        // The picker must no longer be added.
        assertTrue(pref.getProfilePicture()!!.startsWith(backend.baseUrl + "uploads/profile_1_"))
        assertFalse(picker.isAdded)
    }

    /**
     * A number that is already taken is refused, and a fresh one leads to the code screen with an
     * empty OTP. Resend must record a second code and close the progress dialog. Entering the last
     * sent code updates the profile to the new number.
     */
    @Test
    fun newMobileIsCheckedVerifiedAndShown() {
        val activity = launch()
        activity.openProfile().click(R.id.cardMobileNumber)
        val forgot = activity.waitForScreen<ForgotPasswordFragment>().requireView()
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.ccp).visibility)
        forgot.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(1)
        forgot.type(R.id.edtEmailMobile, "5550200200")
        forgot.click(R.id.imgNextArrow)
        activity.waitForMessage("This mobile number is already in use.")
        forgot.type(R.id.edtEmailMobile, "5550999999")
        forgot.click(R.id.imgNextArrow)
        val verify = activity.waitForScreen<PhoneVerificationFragment>().requireView()
        val otpView = verify.findViewById<CustomOtpView>(R.id.edtOTPView)
        assertEquals("", otpView.otp)
        verify.click(R.id.tvResendLBL)
        waitFor("new code") { backend.sentCodes.size == 2 && activity.dialog?.isShowing == false }
        otpView.otp = backend.sentCodes.last()
        verify.click(R.id.imgNextArrow)
        activity.waitForMessage("Your mobile number has been updated.")
        val profile = activity.waitForScreen<ProfileFragment>().requireView()
        waitFor("new mobile") { profile.text(R.id.tvMobileNumber) == "5550999999" }
    }

    @Test
    fun changePasswordChecksEachFieldThenChangesIt() {
        val activity = launch()
        activity.openProfile().click(R.id.cardPassword)
        val change = activity.waitForScreen<ChangePasswordFragment>().requireView()
        // All three fields are typed on every call, so a value from the previous case never
        // carries over. The calls follow the order in which the screen checks them, ending with a
        // real change.
        fun submit(current: String, new: String, confirm: String, message: String) {
            change.type(R.id.edtCurrentPassword, current)
            change.type(R.id.edtPassword, new)
            change.type(R.id.edtConfirmPassword, confirm)
            change.click(R.id.imgNextArrow)
            activity.waitForMessage(message)
        }
        submit("", "", "", "Please enter your current password.")
        submit("abc", "", "", "The current password has at least 6 characters.")
        submit("secret12", "", "", "Please enter a new password.")
        submit("secret12", "abc", "", "The password needs at least 6 characters.")
        submit("secret12", "newpass1", "", "Please confirm the new password.")
        submit("secret12", "newpass1", "newpass2", "The two passwords do not match.")
        submit("wrongpass", "newpass1", "newpass1", "The current password is incorrect.")
        submit("secret12", "newpass1", "newpass1", "Your password has been changed.")
        waitFor("back to profile") { activity.screen() is ProfileFragment }
        // Only the new password signs in afterwards.
        assertTrue(activity.signInWorks("newpass1"))
        assertFalse(activity.signInWorks("secret12"))
    }

    @Test
    fun notificationSwitchFollowsAndTogglesTheServer() {
        val activity = launch()
        val settings = activity.openSettings()
        val fragment = activity.screen() as SettingsFragment
        val switch = settings.findViewById<ImageView>(R.id.ivSwitchNotification)
        // The switch state is read from the drawable resource the image was created from.
        waitFor("switch on") { shadowOf(switch.drawable).createdFromResId == R.drawable.ic_switch_on }
        settings.click(R.id.ivSwitchNotification)
        waitFor("switch off") { shadowOf(switch.drawable).createdFromResId == R.drawable.ic_switch_off }
        assertFalse(fragment.isNotification)
        // After the toggle, both the fragment's flag and the server's is_notification read false.
        assertEquals(false, activity.repo.api.getDisplayProfileApi("", "1").blockingFirst().body()!!.payload.is_notification)
    }

    @Test
    fun privacyAndTermsOpenTheirPages() {
        val activity = launch()
        activity.openSettings()
        // Waits until privacyPolicyUrl is filled before clicking. Both pages then load from
        // baseUrl plus cms/page and the page key.
        waitFor("cms links") { (activity.screen() as SettingsFragment).privacyPolicyUrl.isNotEmpty() }
        activity.screen()!!.requireView().click(R.id.cardPrivacyPolicy)
        val privacy = activity.waitForScreen<WebViewFragment>().requireView()
        assertEquals("Privacy Policy", privacy.text(R.id.tvTitle))
        assertEquals(backend.baseUrl + "cms/page/PRIVACY_POLICY", shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        privacy.click(R.id.imgLeftIconBack)
        activity.waitForScreen<SettingsFragment>().requireView().click(R.id.cardTerms)
        val terms = activity.waitForScreen<WebViewFragment>().requireView()
        assertEquals(backend.baseUrl + "cms/page/TERM_CONDITION", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun settingsAnswerIsRead() {
        // Checks that default_currency in the JSON maps onto defaultCurrency.
        val settings = Gson().fromJson("""{"payload":{"default_currency":"USD","tax_percentage":5}}""", SettingApiResponse::class.java)
        assertEquals("USD", settings.payload.defaultCurrency)
    }

    /**
     * Cancelling the sign-out dialog keeps isLogin as the string true. Confirming empties isLogin
     * and the user id and returns to sign-in. The OneSignal player id stays the same, while the
     * push subscription reports not subscribed.
     */
    @Test
    fun signOutAsksThenClearsTheAccountButKeepsPushIds() {
        val activity = launch()
        val settings = activity.openSettings()
        val playerId = pref.getOne_signal_player_id()
        assertTrue(playerId!!.isNotEmpty())
        settings.click(R.id.llLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("true", pref.isLogin())

        settings.click(R.id.llLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.waitForScreen<SignInFragment>()
        assertEquals("", pref.isLogin())
        assertEquals("", pref.getUser_id())
        assertEquals(playerId, pref.getOne_signal_player_id())
        assertFalse(OneSignal.getPermissionSubscriptionState().subscriptionStatus.subscribed)
    }
}

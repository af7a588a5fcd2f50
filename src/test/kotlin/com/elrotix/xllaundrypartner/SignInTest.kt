/*
 * Robolectric tests drive the partner app's sign-in screens through their views: choosing a
 * language, signing in, and resetting a forgotten password by email or mobile. Each test starts an
 * activity, waits for the fragment it expects, types into fields and clicks buttons. It then
 * checks the message shown, the next screen, or the values kept in pref. Several expected
 * messages, such as "The password is incorrect." and "No partner account matches these details.",
 * are the refusal texts Backend answers with, so those cases only pass once a request has reached
 * the server.
 */
package com.elrotix.xllaundrypartner

import android.text.InputType
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.util.CustomOtpView
import com.elrotix.xllaundrypartner.view.activity.SelectLanguageActivity
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_login.ForgotPasswordFragment
import com.elrotix.xllaundrypartner.view.fragment_login.PhoneVerificationFragment
import com.elrotix.xllaundrypartner.view.fragment_login.ResetPasswordFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SelectLanguageFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment
import com.hbb20.CountryCodePicker
import com.onesignal.OneSignal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SignInTest : AppTest() {

    @Test
    fun languageChoiceOpensSignIn() {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before the list is looked up.
        val activity = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        idle()
        // single() fails the test unless exactly one SelectLanguageFragment is attached.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<SelectLanguageFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rvSelectLanguage)
        // The order is checked before the click, so row 1 is known to be Spanish.
        assertEquals("English", list.row(0).text(R.id.tvSelectLanguage))
        assertEquals("Spanish", list.row(1).text(R.id.tvSelectLanguage))
        list.row(1).click(R.id.LLayout)
        // The move to SignInFragment in main_content is waited for rather than asserted at once,
        // so it may land after the click returns.
        waitFor("sign-in") { activity.supportFragmentManager.findFragmentById(R.id.main_content) is SignInFragment }
        // This activity was built here with Robolectric, not through launch, so the test closes it
        // itself.
        activity.finish()
    }

    @Test
    fun signInChecksEachFieldAndShowsTheServerRefusal() {
        val activity = launch(signedIn = false)
        activity.waitForLabels()
        val view = activity.waitForScreen<SignInFragment>().requireView()
        // Sets both fields on every call, presses the next arrow and waits for the given message,
        // so one case's input never leaks into the next.
        fun submit(login: String, password: String, message: String) {
            view.type(R.id.edtEmail, login)
            view.type(R.id.edtPassword, password)
            view.click(R.id.imgNextAarrow)
            activity.waitForMessage(message)
        }
        // The cases follow the order of the form's checks: empty login, malformed email, missing
        // password, then a mobile number of the wrong length.
        submit("", "", "Please enter your email address or mobile.")
        submit("partner@", "x", "Please enter a valid email address.")
        submit("partner@xllaundry.test", "", "Please enter your password.")
        // Seven digits is one short of the 8 to 10 in the message, so the login is taken as a
        // mobile number and refused for its length.
        submit("1234567", "secret12", "A mobile number has 8 to 10 digits.")
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ccp).visibility)
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, so only the input class
        // is compared; it stays text even in mobile mode.
        assertEquals(InputType.TYPE_CLASS_TEXT, view.findViewById<EditText>(R.id.edtEmail).inputType and InputType.TYPE_MASK_CLASS)
        // A valid address with a wrong password passes every local check, so this refusal comes
        // from the server.
        submit("partner@xllaundry.test", "wrong-password", "The password is incorrect.")
        // An empty isLogin shows that the refused attempt stored no login.
        assertEquals("", pref.isLogin())
    }

    @Test
    fun signInByMobileStoresTheProfileAndOpensLiveJobs() {
        // Turning the subscription off first means the later check can pass only if signing in
        // turned it back on.
        OneSignal.setSubscription(false)
        val activity = launch(signedIn = false)
        val view = activity.waitForScreen<SignInFragment>().requireView()
        // Backend.account matches a mobile on both the country code and the number, so the code
        // must be set as well as the digits.
        view.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(1)
        view.type(R.id.edtEmail, "5550100100")
        view.type(R.id.edtPassword, "secret12")
        view.click(R.id.imgNextAarrow)
        // Reaching HomeFragment marks the end of sign-in; the stored profile is checked only after
        // that.
        activity.waitForScreen<HomeFragment>()
        assertEquals("true", pref.isLogin())
        assertEquals("1", pref.getUser_id())
        assertEquals("Bright Wash Shop", pref.getName())
        assertEquals("partner@xllaundry.test", pref.getEmail())
        assertTrue(OneSignal.getPermissionSubscriptionState().subscriptionStatus.subscribed)
        // The login field is emptied once sign-in succeeds.
        assertEquals("", view.text(R.id.edtEmail))
    }

    @Test
    fun forgotPasswordByEmailResetsThePassword() {
        val activity = launch(signedIn = false)
        activity.waitForLabels()
        activity.waitForScreen<SignInFragment>().requireView().click(R.id.tvForgotPassword)
        val forgot = activity.waitForScreen<ForgotPasswordFragment>().requireView()
        assertEquals("Reset Your Password", forgot.text(R.id.tvForgotPasswordLBL))
        forgot.type(R.id.edtEmailMobile, "partner@xllaundry.test")
        forgot.click(R.id.imgNextArrow)

        val verify = activity.waitForScreen<PhoneVerificationFragment>().requireView()
        val otpView = verify.findViewById<CustomOtpView>(R.id.edtOTPView)
        // The code view starts empty, so the first click tests the missing-code case.
        assertEquals("", otpView.otp)
        verify.click(R.id.imgNextArrow)
        activity.waitForMessage("Please enter the code.")
        // Two digits of a four-digit code trigger the length check, which is separate from the
        // empty one.
        otpView.otp = "12"
        verify.click(R.id.imgNextArrow)
        activity.waitForMessage("The code has 4 digits.")
        verify.click(R.id.tvResendLBL)
        // Two sent codes means the first request's code plus the resend's; dialog?.isShowing ==
        // false is false while the dialog is null, so the wait needs a dialog that exists and is
        // closed.
        waitFor("new code") { backend.sentCodes.size == 2 && activity.dialog?.isShowing == false }
        // last() is the newest code, the one the resend produced.
        otpView.otp = backend.sentCodes.last()
        verify.click(R.id.imgNextArrow)

        val reset = activity.waitForScreen<ResetPasswordFragment>().requireView()
        fun submit(password: String, confirm: String, message: String) {
            reset.type(R.id.edtPassword, password)
            reset.type(R.id.edtConfirmPassword, confirm)
            reset.click(R.id.imgNextArrow)
            activity.waitForMessage(message)
        }
        // abc12 has 5 characters, one short of the 6 required; the cases go empty, too short,
        // unconfirmed, mismatched, then a good pair.
        submit("", "", "Please enter a password.")
        submit("abc12", "", "The password needs at least 6 characters.")
        submit("newpass1", "", "Please confirm the new password.")
        submit("newpass1", "newpass2", "The two passwords do not match.")
        submit("newpass1", "newpass1", "Your password has been reset.")
        waitFor("back from reset") { activity.screen() !is ResetPasswordFragment }

        // popBackStackImmediate pops one back stack entry at once; the wait below confirms that
        // this brings SignInFragment back.
        activity.supportFragmentManager.popBackStackImmediate()
        val signIn = activity.waitForScreen<SignInFragment>().requireView()
        // Signing in with newpass1 shows the new password was stored on the server, not just
        // acknowledged.
        signIn.type(R.id.edtEmail, "partner@xllaundry.test")
        signIn.type(R.id.edtPassword, "newpass1")
        signIn.click(R.id.imgNextAarrow)
        activity.waitForScreen<HomeFragment>()
    }

    @Test
    fun forgotPasswordByMobileRefusesAnUnknownNumber() {
        val activity = launch(signedIn = false)
        activity.waitForLabels()
        activity.waitForScreen<SignInFragment>().requireView().click(R.id.tvForgotPassword)
        val forgot = activity.waitForScreen<ForgotPasswordFragment>().requireView()
        forgot.type(R.id.edtEmailMobile, "555")
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.ccp).visibility)
        assertEquals(InputType.TYPE_CLASS_TEXT, forgot.findViewById<EditText>(R.id.edtEmailMobile).inputType and InputType.TYPE_MASK_CLASS)
        // Three digits are below 8, so the length message appears before any request.
        forgot.click(R.id.imgNextArrow)
        activity.waitForMessage("A mobile number has 8 to 10 digits.")
        // The length is now valid, so the refusal comes from the server's account lookup.
        forgot.type(R.id.edtEmailMobile, "5559999999")
        forgot.click(R.id.imgNextArrow)
        activity.waitForMessage("No partner account matches these details.")
        // Country code 1 with 5550100100 is the pair the mobile sign-in test signs in with, so an
        // account is found and a code is sent.
        forgot.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(1)
        forgot.type(R.id.edtEmailMobile, "5550100100")
        forgot.click(R.id.imgNextArrow)
        val verification = activity.waitForScreen<PhoneVerificationFragment>()

        // Leaving before the code is checked: the answer reaches no screen.
        holdRequests()
        // Uses the newest recorded code, so the check sent next carries a correct code.
        verification.requireView().findViewById<CustomOtpView>(R.id.edtOTPView).otp = backend.sentCodes.last()
        verification.requireView().click(R.id.imgNextArrow)
        activity.supportFragmentManager.popBackStackImmediate()
        // A fragment's view becomes null once its view is destroyed, so the screen is fully gone
        // before release() runs.
        waitFor("code screen gone") { verification.view == null }
        release()
        assertEquals(emptyList<String>(), requestErrors())
    }
}

/*
 * Hosts the partner's main screen: a full-screen activity with a side drawer and a fragment area
 * whose first fragment depends on the login state and on intent extras. onCreate builds the drawer
 * from stored labels, then starts background requests through repo.api. Those requests fill in the
 * legal link, the stored labels and, when the user is logged in, the cached profile. Each request
 * runs on the IO scheduler, delivers on the main thread and is kept in disposables. A 200 response
 * updates repo.pref or activity fields, other codes show the parsed error in a dialog, and thrown
 * errors are only logged.
 */
package com.elrotix.xllaundrypartner.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseActivity
import com.elrotix.xllaundrypartner.model.SideMenuModel
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.util.Constants
import com.elrotix.xllaundrypartner.view.adapter.SideMenuAdapter
import com.elrotix.xllaundrypartner.view.fragment_home.HomeFragment
import com.elrotix.xllaundrypartner.view.fragment_home.MyOrderFragment
import com.elrotix.xllaundrypartner.view.fragment_home.ProfileFragment
import com.elrotix.xllaundrypartner.view.fragment_home.SettingsFragment
import com.elrotix.xllaundrypartner.view.fragment_home.WebViewFragment
import com.elrotix.xllaundrypartner.view.fragment_login.SignInFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), View.OnClickListener {
    // Created in setData, which onCreate calls before anything reads it; touching it earlier
    // throws UninitializedPropertyAccessException.
    lateinit var sideMenuAdapter: SideMenuAdapter
    // Entries keep the order setData adds them in, and that index is the position the menu click
    // handler switches on.
    var sideMenuList: ArrayList<SideMenuModel> = ArrayList()
    // Set to the link of the CMS entry coded LEGAL when getCMSApi's response arrives; until then
    // the Legal item opens WebViewFragment with an empty link.
    var legalUrl: String = ""
    // type and order_id stay empty unless the launching intent carries those extras, and onCreate
    // reads them before choosing the first fragment.
    var type: String = ""
    var order_id: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the status bar for this window, set before the layout is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home)

        // setData runs before the requests, so the drawer labels are whatever an earlier
        // getLabelApi stored; labels fetched now show only once the activity is created again.
        setData()
        getCMSApi()
        getLabelApi()
        // The login flag is kept as a string, so only the exact text "true" counts as logged in.
        if (repo.pref.isLogin() == "true") {

            getDisplayProfileApi()
        }
        if (intent != null) {
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type")!!
            }
            if (intent.hasExtra("order_id")) {
                order_id = intent.getStringExtra("order_id")!!
            }
        }
        // An order passed in the intent opens that order; otherwise the start screen depends on the login state
        if (type.isNotEmpty()) {
            if (order_id.isNotEmpty()) {
                // Example: type "new_order" with order_id "57" opens HomeFragment when logged in,
                // else SignInFragment; any other type with an order id opens MyOrderFragment(type,
                // order_id) without a login check.
                if (type == "new_order") {
                    if (repo.pref.isLogin() == "true") {

                        replaceFragment(HomeFragment("homeactivity"), false, true)
                    } else {
                        replaceFragment(SignInFragment(), false, true)
                    }
                } else {
                    replaceFragment(MyOrderFragment(type, order_id), false, false)
                }
            } else {
                if (repo.pref.isLogin() == "true") {

                    replaceFragment(HomeFragment("homeactivity"), false, true)
                } else {
                    replaceFragment(SignInFragment(), false, true)
                }
            }
        } else {
            if (repo.pref.isLogin() == "true") {

                replaceFragment(HomeFragment("homeactivity"), false, true)
            } else {
                replaceFragment(SignInFragment(), false, true)
            }
        }
    }

    private fun setData() {
        // Locking closed blocks the swipe gesture, while the closeDrawer calls below still work.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        drawerLayout.closeDrawers()
        imgClose.setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        llAccount.setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            replaceFragment(ProfileFragment(), false, false)
        }
        // Clearing first keeps a repeated setData call from duplicating entries.
        sideMenuList.clear()
        // Each entry uses the stored label when it is non-empty, else an English fallback; only
        // this Home entry passes true as a third argument.
        sideMenuList.add(
            SideMenuModel(
                R.drawable.ic_home_active,
                if (!repo.pref.getLabel("LBL_SIDE_MENU_HOME").isNullOrEmpty())
                    repo.pref.getLabel("LBL_SIDE_MENU_HOME")
                else
                    "Home",
                true
            )
        )
        sideMenuList.add(
            SideMenuModel(
                R.drawable.ic_my_orders_active,
                if (!repo.pref.getLabel("LBL_SIDE_MENU_ORDER_MY_ORDERS").isNullOrEmpty())
                    repo.pref.getLabel("LBL_SIDE_MENU_ORDER_MY_ORDERS")
                else
                    "My Orders",

                )
        )
        sideMenuList.add(
            SideMenuModel(
                R.drawable.ic_settings_active,
                if (!repo.pref.getLabel("LBL_SIDE_MENU_SETTINGS").isNullOrEmpty())
                    repo.pref.getLabel("LBL_SIDE_MENU_SETTINGS")
                else
                    "Settings"
            )
        )
        sideMenuList.add(
            SideMenuModel(
                R.drawable.ic_invite_friends_active,
                if (!repo.pref.getLabel("SH_LEGAL").isNullOrEmpty())
                    repo.pref.getLabel("SH_LEGAL")
                else
                    "Legal"
            )
        )
        sideMenuAdapter = SideMenuAdapter(sideMenuList)

        // Refreshes the duty title from Constants.IS_ONLINE, then reopens HomeFragment with the
        // "stopduty" argument.
        llStopDuty.setOnClickListener {
            dutyStatus()

            replaceFragment(HomeFragment("stopduty"), false, false)
            drawerLayout.closeDrawer(GravityCompat.START)


        }

        sideMenuAdapter.setSideMenuClickListener(object : SideMenuAdapter.OnSelectSideMenu {
            override fun onSideMenuSelectedAt(position: Int) {
                // Positions follow the add order in setData: 0 Home, 1 My Orders, 2 Settings, 3
                // Legal; any other position only closes the drawer.
                when (position) {
                    0 -> {

                        replaceFragment(HomeFragment("homeactivity"), false, true)
                    }
                    1 -> {

                        replaceFragment(MyOrderFragment("", ""), false, true)
                    }

                    2 -> {

                        replaceFragment(SettingsFragment(), false, true)
                    }
                    3 -> {
                        // Reads legalUrl at tap time, so it is empty if getCMSApi has not finished
                        // or found no LEGAL entry.
                        replaceFragment(
                            WebViewFragment("" + repo.pref.getLabel("SH_LEGAL"), "" + legalUrl),
                            true
                        )
                    }
                }
                drawerLayout.closeDrawer(GravityCompat.START)
            }
        })
        rvSideMenuNav.adapter = sideMenuAdapter
    }

    // Fills the drawer header from repo.pref, showing whatever getDisplayProfileApi last stored;
    // Glide shows ic_user while loading and when the picture fails.
    fun updateProfile() {
        tvUserName.text = "${repo.pref.getName()}"
        tvUserEmailId.text = "${repo.pref.getEmail()}"
        Glide.with(baseContext!!)
            .load(repo.pref.getProfilePicture())
            .error(R.drawable.ic_user)
            .placeholder(R.drawable.ic_user)
            .into(imgUserProfile)
    }

    override fun onClick(v: View?) {
    }

    // Runs only when logged in and online; a 200 copies each payload field into repo.pref before
    // updateProfile reads them back.
    private fun getDisplayProfileApi() {
        if (isInternetConnected()) {
            repo.api.getDisplayProfileApi(
                repo.pref.languageCode, repo.pref.getUser_id()!!
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code() == 200) {
                        repo.pref.setUser_id(response.body()!!.payload.userId)
                        repo.pref.setName(response.body()!!.payload.name)
                        repo.pref.setEmail(response.body()!!.payload.email)
                        repo.pref.setMobileCountryCode(response.body()!!.payload.mobileCountryCode)
                        repo.pref.setMobile(response.body()!!.payload.mobile)
                        repo.pref.setProfilePicture(response.body()!!.payload.profilePicture)
                        repo.pref.setStatus(response.body()!!.payload.status)
                        repo.pref.setAvailability_status(response.body()!!.payload.availabilityStatus)
                        updateProfile()
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e -> Log.e("Throwable", "Throwable==" + e.localizedMessage) }).also { disposables.add(it) }
        }
    }

    // Fetches the partner CMS list and keeps only the LEGAL link; with no network nothing is
    // requested and legalUrl stays empty.
    private fun getCMSApi() {
        if (isInternetConnected()) {
            repo.api.getCMSListApi(repo.pref.languageCode, "partner")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code() == 200) {
                        if (response.body()!!.payload.size > 0) {
                            for (payload in response.body()!!.payload) {
                                // If several entries carry the LEGAL code, the last one in the
                                // payload wins.
                                if (payload.code == "LEGAL") {
                                    legalUrl = payload.link
                                }
                            }
                        }
                    } else {
                        msgDialog(
                            ApiClient.getError(
                                response, "Server Error"
                            ).error.message
                        )
                    }
                }, { e -> Log.e("Throwable", "Throwable==" + e.localizedMessage) }).also { disposables.add(it) }
        }
    }

    // Stores the server's labels for the stored language, or the default one while none is set.
    private fun getLabelApi() {
        if (isInternetConnected()) {
            repo.api.getLanguageLabelAPI(repo.pref.languageCode, "partner")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code() == 200) {
                        // The drawer built in onCreate keeps its earlier text, while dutyStatus
                        // picks up these labels on its next call.
                        repo.pref.initLabel(response.body()!!.payload)
                    } else {
                        msgDialog(ApiClient.getError(response, "Server Error").error.message)
                    }
                }, { e -> Log.e("Throwable", "Throwable==" + e.localizedMessage) }).also { disposables.add(it) }
        }
    }

    // Shows the stop-duty label while Constants.IS_ONLINE is true and the on-duty label otherwise;
    // it changes only the text, never the flag.
    fun dutyStatus() {
        if (Constants.IS_ONLINE) {
            tvDutyTitle.text = "" + repo.pref.getLabel("BTN_SIDE_MENU_STOP_DUTY")
        } else {
            tvDutyTitle.text = "" + repo.pref.getLabel("BTN_SIDE_MENU_ON_DUTY")
        }
    }

    companion object {
        /**
         * Plain intent with no extras; the "type" and "order_id" extras read in onCreate have to
         * be added by the caller.
         */
        fun newIntent(context: Context) = Intent(context, HomeActivity::class.java)
    }
}

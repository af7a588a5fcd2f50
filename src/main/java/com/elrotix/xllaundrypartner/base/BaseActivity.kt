/*
 * Provides a shared Activity base that subclasses extend for common UI and setup work. On creation
 * it copies the push player id and push token from OneSignal into repo.pref, filling only values
 * that are still empty. Message, retry and internet dialogs are built by putting text into a
 * Bundle and showing a MessageDialog through supportFragmentManager. showLoading and hideLoading
 * share one reused progress Dialog. Fragment transactions, toolbar setup, map markers, sharing and
 * text helpers are plain methods, and onDestroy clears the disposables that subclasses collect.
 */
package com.elrotix.xllaundrypartner.base

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.onesignal.OneSignal
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.RepoModel
import com.elrotix.xllaundrypartner.util.GlobalMethods

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.toolbar.*

import org.koin.android.ext.android.inject

/**
 * The lint suppression silences the warning for an activity that is not declared in the manifest,
 * since this class is only extended.
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    /**
     * The one progress dialog that showLoading creates on first use and reuses; hideLoading reads
     * it.
     */
    internal var dialog: Dialog? = null
    /**
     * Koin resolves the repository lazily, on first access, so onCreate's first use of repo.pref
     * triggers the lookup.
     */
    val repo: RepoModel by inject()


    /**
     * Holds the result of the most recent isInternetConnected call; nothing else updates it.
     */
    var isConnected = false
    /**
     * Set to true by a tap in a retry dialog and never reset in this class, so after one tap every
     * later retry call returns true.
     */
    var isRetry = false
    /**
     * Assigned only by msgDialog; reading it before any msgDialog call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var timer: CountDownTimer
    // The requests this activity has started, disposed when it is destroyed.
    val disposables = CompositeDisposable()


    /**
     * An empty open hook that subclasses override to handle clicks.
     */
    open fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        // The callback may run later, once OneSignal has ids; it writes only into fields that are
        // still empty, so stored values are kept.
        OneSignal.idsAvailable { userId, registrationId ->
            if (TextUtils.isEmpty(repo.pref.getOne_signal_player_id())) repo.pref.setOne_signal_player_id(userId)
            if (TextUtils.isEmpty(repo.pref.getFcm_token())) repo.pref.setFcm_token(OneSignal.getPermissionSubscriptionState().subscriptionStatus.pushToken)
        }
        // Fills the player id right away from the current subscription state, in case the callback
        // above has not run yet.
        if (TextUtils.isEmpty(repo.pref.getOne_signal_player_id())) {
            repo.pref.setOne_signal_player_id(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId)
            Log.e("one_signal_player_id", "one_signal_player_id==>" + repo.pref.getOne_signal_player_id())
        }

        // Fills the token the same way; if OneSignal has no token yet, the next onCreate or the
        // callback tries again, because the field stays empty.
        if (TextUtils.isEmpty(repo.pref.getFcm_token())) {
            Log.e("token_one_signal", "token_one_signal New ==>" + OneSignal.getPermissionSubscriptionState().subscriptionStatus.pushToken)
            repo.pref.setFcm_token(OneSignal.getPermissionSubscriptionState().subscriptionStatus.pushToken)
            Log.e("token_one_signal", "one_signal Token New===>" + repo.pref.getFcm_token())
        }

    }

    fun msgDialog(msg: String, dialogType: String? = "ERROR") {

        val dialogMsg = MessageDialog.getInstance()
        val bundle = Bundle()
        bundle.putString("tvMsgText", msg)
        bundle.putString("okTxt", "OK")
        // The empty-string prefix turns a null dialogType into the text "null" rather than passing
        // null.
        bundle.putString("msgType", "" + dialogType)
        dialogMsg.arguments = bundle
        if (dialogType == "ERROR") {
            setStatusBar(ContextCompat.getColor(baseContext, R.color.colorAccent))
        } else {
            setStatusBar(ContextCompat.getColor(baseContext, R.color.colorAccent))
        }

        // If the fragment is already added, the method stops here, so no second show, timer or
        // listener is set up.
        if (dialogMsg.isAdded) return
        dialogMsg.show(supportFragmentManager, "")


        // The timer finishes after 3500 ms and ticks every 1000 ms with nothing done on a tick. It
        // dismisses the message automatically about 3.5 s after it is shown, unless it is already
        // hidden.
        timer = object : CountDownTimer(3500, 1000) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                timer.cancel()
                if (dialogMsg.isVisible) {
                    dialogMsg.dismiss()
                }
            }
        }.start()
        dialogMsg.setListener(object : MessageDialog.OnClick {
            override fun set(ok: Boolean) {
                dialogMsg.dismiss()
                if (dialogMsg.isVisible) {
                    timer.cancel()
                }

            }
        })

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Calling this has side effects. It refreshes isConnected, and it shows the internet
     * dialog on every call while offline.
     */
    fun isInternetConnected(): Boolean {
            isConnected = GlobalMethods.isInternetAvailable(baseContext)
            if (!isConnected) {

                if (!isConnected) {
                    showInternetDialog()
                }
            }
            return isConnected
        }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBar(color: Int) {
        // LAYOUT_STABLE keeps the layout from shifting when system bars change, and
        // LIGHT_STATUS_BAR asks for dark status bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }

    /**
     * A null isBack hides the left icon. false shows it with no click action, and true shows it
     * and makes a tap call onBackPressed. For example, setToolbar("Orders", true) gives a working
     * back icon.
     */
    fun setToolbar(title: String, isBack: Boolean? = false) {
        setSupportActionBar(toolbar)
        toolbar_title.text = title
        imgLeftIcon.visibility = View.GONE
        if (isBack != null) {
            imgLeftIcon.visibility = View.VISIBLE
            imgLeftIcon.setImageResource(R.drawable.ic_launcher_background)
            if (isBack) {
                imgLeftIcon.setImageDrawable(getDrawable(R.drawable.ic_launcher_background))
                imgLeftIcon.setOnClickListener { onBackPressed() }
            } else {
                imgLeftIcon.setImageDrawable(getDrawable(R.drawable.ic_launcher_background))
            }
        } else {
            imgLeftIcon.visibility = View.GONE
        }
    }

    fun setToolbar(toolbar: Toolbar, title: String, isBack: Boolean? = false) {
        setSupportActionBar(toolbar)
        toolbar_title.text = title

    }

    /**
     * The new params are LinearLayout ones, so they take effect when the title's parent is a
     * LinearLayout. Margins are 32sdp left, 4sdp top, 0 right and 8sdp bottom.
     */
    fun setGravity(gravity: Int) {
        toolbar_title.gravity = gravity
        val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        param.setMargins(resources.getDimension(R.dimen._32sdp).toInt(), resources.getDimension(R.dimen._4sdp).toInt(), 0, resources.getDimension(R.dimen._8sdp).toInt())
        toolbar_title.layoutParams = param
    }

    fun setTitleAlignment(alignCenter: Boolean = true) {
        val set = ConstraintSet()
        set.centerHorizontally(R.id.imgLeftIcon, R.id.imgRightIcon)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Animations are set in enter, exit, pop-enter, pop-exit order, so pressing back slides the
     * old fragment in from the left.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, popStack: Boolean = false, containerViewId: Int = R.id.main_content) {
        Log.e("replaceFragment", "" + popStack)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_left, R.anim.slide_in_from_left, R.anim.slide_out_from_right)
        if (addToBackStack) {
            transaction.addToBackStack("")
        }
        // popBackStack is asynchronous. The pop is queued and runs with the pending transactions,
        // not before this method returns.
        if (popStack) supportFragmentManager.popBackStack()
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of this change possibly being missing when the activity is restored.
        transaction.replace(containerViewId, fragment).commitAllowingStateLoss()
    }

    /**
     * Unlike replaceFragment, this stacks the fragment on top of the container's current ones,
     * with no animation. aTAG names the back stack entry only when addToBackStack is true.
     */
    fun addFragment(fragment: Fragment, addToBackStack: Boolean = false, aTAG: String = "", containerViewId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        if (addToBackStack) transaction.addToBackStack(aTAG)
        transaction.add(containerViewId, fragment).commitAllowingStateLoss()
    }

    /**
     * Synchronized on the activity, so two threads cannot both see dialog as null and create two
     * dialogs.
     */
    @Synchronized
    fun showLoading() {
        if (dialog == null) {
            dialog = Dialog(this)
        }
        dialog!!.setContentView(R.layout.progress_loader)
        val window = dialog!!.window!!
        // The transparent background leaves only the progress_loader layout visible over the
        // screen.
        window.setBackgroundDrawableResource(R.color.transparent)
        dialog!!.show()

    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    fun hideLoading() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    fun placeMarkerOnMap(mMap: GoogleMap?, location: LatLng, markerImg: Int): Marker {
        // markerImg must resolve to a bitmap drawable, because the cast throws ClassCastException
        // for other drawable types. mMap must also be non-null, or the !! below throws.
        val drawable = resources.getDrawable(markerImg) as BitmapDrawable
        val bitmap: Bitmap = drawable.bitmap
        // Every marker from this method is scaled to 55 px wide and 70 px tall, without filtering.
        val resized = Bitmap.createScaledBitmap(bitmap, 55, 70, false)
        val markerOptions = MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(resized))
        val marker = mMap!!.addMarker(markerOptions)
        markerOptions.title("")
        return marker
    }

    /**
     * The user's answer arrives in onRequestPermissionsResult with request code 101.
     */
    fun makeRequestForCallPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CALL_PHONE),
                101)
    }

    fun placeMarkerOnMapWithSize(mMap: GoogleMap, location: LatLng, markerImg: Int, markerHeight: Int, markerWidth: Int): Marker {
        val drawable = resources.getDrawable(markerImg) as BitmapDrawable
        val bitmap: Bitmap = drawable.bitmap
        // createScaledBitmap takes width then height. For example, a height of 80 and a width of
        // 40 give an icon 40 px wide and 80 px tall.
        val resized = Bitmap.createScaledBitmap(bitmap, markerWidth, markerHeight, false)
        val markerOptions = MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(resized))
        val marker = mMap.addMarker(markerOptions)
        markerOptions.title("")
        return marker
    }

    /**
     * The button text comes from the stored LBL_OK label when it is non-empty, otherwise from
     * "Ok". showdialog builds exactly the same dialog.
     */
    fun showMsgs(msg:String) {
        val dialogMsg = MessageDialog.getInstance()
        val bundle = Bundle()
        bundle.putString("tvMsgInfoText", msg)
        if (!repo.pref.getLabel("LBL_OK").isNullOrEmpty()) {
            bundle.putString("okTxt",repo.pref.getLabel("LBL_OK"))
        } else {
            bundle.putString("okTxt", "Ok")
        }


        dialogMsg.arguments = bundle
        dialogMsg.show(supportFragmentManager, "")
        dialogMsg.setListener(object : MessageDialog.OnClick {
            override fun set(ok: Boolean) {
                dialogMsg.dismiss()
            }
        })
    }


    /**
     * @param msg message to show
     * @return boolean true if retry has already been pressed
     */

    fun retry(msg: String): Boolean {

        val msgDialog = MessageDialog.getInstance()
        val bundle = Bundle()
        bundle.putString("tvMsgInfoText", msg)
        if (!repo.pref.getLabel("LBL_OK").isNullOrEmpty()) {
            bundle.putString("okTxt",repo.pref.getLabel("LBL_OK"))
        } else {
            bundle.putString("okTxt", "Ok")
        }


        msgDialog.arguments = bundle
        msgDialog.show(supportFragmentManager, "")

        msgDialog.setListener(object : MessageDialog.OnClick {
            override fun set(ok: Boolean) {
                isRetry = true
                msgDialog.dismiss()
            }
        })

        // This returns the value at call time. The listener runs later, when the user taps, so a
        // tap on this dialog only affects later calls.
        return isRetry
    }

    /**
     * The text is fixed in English and does not use the stored labels. isInternetConnected shows
     * this dialog on each offline call.
     */
    fun showInternetDialog() {
        val dialogInternet = MessageDialog.getInstance()
        val bundle = Bundle()
        bundle.putString("tvMsgInfoText", "Please Check Internet Connection")
        bundle.putString("okTxt", "OK")


        dialogInternet.arguments = bundle
        dialogInternet.show(supportFragmentManager, "")

        dialogInternet.setListener(object : MessageDialog.OnClick {
            override fun set(ok: Boolean) {
                dialogInternet.dismiss()
            }
        })
    }

    fun shareKit(context: Context, shareBodyText: String, subject: String, chooserTitle: String) {
        // ACTION_SEND with the text/plain type lets the user pick any app that accepts shared
        // text.
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText)
        // The chooser is started from the given context, not necessarily this activity.
        context.startActivity(Intent.createChooser(sharingIntent, chooserTitle))
    }

    fun showdialog(msg: String) {
        val dialogMsg = MessageDialog.getInstance()
        val bundle = Bundle()
        bundle.putString("tvMsgInfoText", msg)
        if (!repo.pref.getLabel("LBL_OK").isNullOrEmpty()) {
            bundle.putString("okTxt",repo.pref.getLabel("LBL_OK"))
        } else {
            bundle.putString("okTxt", "Ok")
        }


        dialogMsg.arguments = bundle
        dialogMsg.show(supportFragmentManager, "")
        dialogMsg.setListener(object : MessageDialog.OnClick {
            override fun set(ok: Boolean) {
                dialogMsg.dismiss()
            }
        })
    }


    /**
     * The text falls back to the default only when the value is empty. For example, ("Name", "")
     * sets "Name" and ("Name", "Ann") sets "Ann". The type strings are compared exactly, and an
     * unknown type leaves the view unchanged.
     */
    fun setTexts(view: View, wedgetType: String, defaultValue_IfTextNull: String, value_For_set_In_View: String) {
        var setTextInView = defaultValue_IfTextNull

        if (value_For_set_In_View.length != 0) {
            setTextInView = value_For_set_In_View
        }

        // The cast throws ClassCastException if the view is not the widget that the type string
        // names.
        if (wedgetType.equals("TYPE_EDITTEXT_SETHINT")) {
            (view as EditText).setHint(setTextInView)
        }
        if (wedgetType.equals("TYPE_EDITTEXT_SETTEXT")) {
            (view as EditText).setText(setTextInView)
        }
        if (wedgetType.equals("TEXTVIEW")) {
            (view as TextView).setText(setTextInView)
        }
        if (wedgetType.equals("BUTTON")) {
            (view as Button).setText(setTextInView)
        }
    }

    /**
     * Returns value_For_set_In_View unless it is empty, then the default. For example, ("N/A", "")
     * gives "N/A". Both parameters are non-null, so a null can never reach this check.
     */
    fun setTexts_With_Null_Check(defaultValue_IfTextNull: String, value_For_set_In_View: String): String {
        return if (value_For_set_In_View.length != 0) value_For_set_In_View else defaultValue_IfTextNull
    }

    fun showMsg(msg: String) {
        // A short toast, for brief notices that need no tap, unlike the MessageDialog helpers
        // above.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    }

}

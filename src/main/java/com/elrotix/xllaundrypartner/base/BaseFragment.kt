/*
 * A base fragment that hands most screen actions to its host BaseActivity, including loading
 * indicators, messages, dialogs, map markers, sharing, the toolbar, permission requests and
 * fragment navigation. The host is captured in onAttach, so these helpers depend on attachment.
 * The ones using ?. do nothing when no host is set, while the ones using !! throw. A repository is
 * looked up lazily through Koin. Subscriptions started by the screen are collected and cleared
 * when its view is destroyed, and onStop hides the soft keyboard.
 */
package com.elrotix.xllaundrypartner.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.RepoModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.getKoin

@Suppress("PrivatePropertyName")
open class BaseFragment : Fragment() {


    /**
     * Looked up from Koin's root scope on first access, then reused for the rest of the fragment's
     * life.
     */
    val repo: RepoModel by lazy {
        getKoin().rootScope.get<RepoModel>()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not a BaseActivity, so every subclass must be
        // shown inside one.
        baseActivity = activity as BaseActivity
    }

    /**
     * Set only in onAttach and never reset here, so after detach it still points to the previous
     * activity.
     */
    var baseActivity: BaseActivity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The requests this screen has started. They are disposed with its view, so no answer reaches
     * a screen that has gone.
     */
    val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container open, so a view
        // recreated from the back stack can add new ones; dispose() would reject them.
        disposables.clear()
        super.onDestroyView()
    }

    fun msgDialog(msg: String, dialogTye: String = "ERROR") {
        // This checks activity rather than baseActivity, so the dialog is skipped once the
        // fragment is detached.
        activity?.apply {
            (activity as BaseActivity).msgDialog(msg, dialogTye)
        }
    }


    fun showLoading() {
        baseActivity?.showLoading()
    }

    fun hideLoading() {
        baseActivity?.hideLoading()
    }

    fun showMsg(msg: String) {
        baseActivity?.showMsg(msg)
    }

    fun setStatusBar(color: Int) {
        baseActivity?.setStatusBar(color)
    }

    fun showdialogMsg(msg: String) {
        baseActivity?.showMsgs(msg)
    }

    fun showdialog(msg: String) {
        baseActivity?.showdialog(msg)
    }

    fun toastMsg(msg: String) {
        baseActivity?.let {
            Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun placeMarkerOnMap(mMap: GoogleMap?, location: LatLng, markerImg: Int) {

        baseActivity?.placeMarkerOnMap(mMap, location, markerImg)
    }

    fun placeMarkerOnMapWithSize(mMap: GoogleMap, location: LatLng, markerImg: Int, markerHeight: Int, markerWidth: Int) {

        baseActivity?.placeMarkerOnMapWithSize(mMap, location, markerImg, markerHeight, markerWidth)
    }

    /**
     * Throws NullPointerException if called before onAttach has set baseActivity.
     */
    fun isInternetConnected(): Boolean = baseActivity!!.isInternetConnected()

    fun showInternetDialog() {
        baseActivity?.showInternetDialog()
    }

    fun shareKit(context: Context, shareBodyText: String, subject: String, chooserTitle: String) {

        baseActivity?.shareKit(context, shareBodyText, subject, chooserTitle)
    }

    override fun onStop() {
        super.onStop()
        // requireActivity and requireView throw when there is no host or view; the empty catch
        // swallows that, so onStop never fails because of the keyboard.
        try {
            val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(requireView().windowToken, 0)

        } catch (e: Exception) {
        }
    }


    /**
     * By default the new fragment goes into R.id.main_content without being added to the back
     * stack.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, popStack: Boolean = false, containerViewId: Int = R.id.main_content) {
        Log.e("replaceFragment", "" + popStack)
        baseActivity!!.replaceFragment(fragment, addToBackStack, popStack, containerViewId)
    }

    fun addFragment(fragment: Fragment, addToBackStack: Boolean = false, aTAG: String = "", containerViewId: Int = R.id.main_content) {

        baseActivity!!.addFragment(fragment, addToBackStack, aTAG, containerViewId)
    }

    fun setToolbar(title: String, isBack: Boolean? = false) {
        baseActivity!!.setToolbar(title, isBack)
    }

    //    For asking permissions
    fun makeRequestForCallPermission() {
        baseActivity!!.makeRequestForCallPermission()


    }

    fun setGravity(gravity: Int) {
        baseActivity!!.setGravity(gravity)
    }
}

/*
 * Shows the partner's notifications in a RecyclerView and lets them clear all of them after a
 * confirmation dialog. When the view is created, the fragment starts the list request, then sets
 * up the toolbar, the localized labels and the adapter. The adapter wraps notificationList, which
 * the request callbacks refill or empty in place. Both requests run on the IO scheduler, deliver
 * results on the main thread, hide the loading indicator on success or failure, and add their
 * subscriptions to disposables. An empty result or a successful clear hides the list and the Clear
 * All label and shows the empty-list text.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseFragment
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.response.NotificationApiResponse
import com.elrotix.xllaundrypartner.repository.response.SuccessResponse
import com.elrotix.xllaundrypartner.view.adapter.NotificationAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class NotificationFragment : BaseFragment(), View.OnClickListener {

    lateinit var notificationView: View
    /**
     * Passed to the adapter in initView and changed in place by both request callbacks, so the
     * adapter and this field see the same list.
     */
    var notificationList: ArrayList<NotificationApiResponse.Payload> = ArrayList()
    lateinit var notificationAdapter:NotificationAdapter


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        notificationView = inflater.inflate(R.layout.fragment_notification, container, false)
        return notificationView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This request starts before initView assigns notificationAdapter. That works because
        // observeOn(mainThread) posts the result to the main thread, where it cannot run until
        // this method has returned and the lateinit adapter is set.
        getNotificationListApi()
        setToolbar()
        setLabels()
        initView()
    }

    private fun setToolbar() {
        // The plain left icon is hidden and the back icon is shown in its place, and onClick
        // handles taps on the back icon.
        requireView().findViewById<ImageView>(R.id.imgLeftIcon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setImageResource(R.drawable.ic_back_arrow)

        requireView().findViewById<ImageView>(R.id.imgLeftIconBack).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvTitle).text = "" + repo.pref.getLabel("SH_NOTIFICAITON_NOTIFICATION")
    }

    private fun setLabels() {

        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvEmptyListLBL), "TEXTVIEW", "Your Notification list is empty.", repo.pref.getLabel(
            "MSG_NOTIFICATION_YOUR_NOTIFICATION_LIST_IS_EMPTY"
        ))

        baseActivity!!.setTexts(requireView().findViewById<TextView>(R.id.tvClearAllLBL), "TEXTVIEW", "Clear All", repo.pref.getLabel(
            "BTN_NOTIFICATION_CLEAR_ALL"
        ))

    }

    private fun initView() {

        // Clear All only opens the confirmation dialog; the delete request is sent from the
        // dialog's positive button.
        requireView().findViewById<TextView>(R.id.tvClearAllLBL).setOnClickListener(this)

        notificationAdapter = NotificationAdapter(notificationList)
        requireView().findViewById<RecyclerView>(R.id.rvNotifications).adapter=notificationAdapter

    }


    override fun onClick(v: View?) {
        // Only the back icon and the Clear All label register this listener, so any other id falls
        // through the when and does nothing.
        when (v!!.id) {
            R.id.imgLeftIconBack -> {
                baseActivity!!.onBackPressed()
            }
            R.id.tvClearAllLBL ->{
                confirmationDialog()
            }
        }
    }
    

    private fun getNotificationListApi() {
        if (isInternetConnected()) {
            showLoading()
            // The user id is read with !!, so this call needs a stored user id; the language code
            // is sent along with it.
            repo.api.notificationListApi(
                repo.pref.languageCode,repo.pref.getUser_id()!!)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response: Response<NotificationApiResponse> ->
                    hideLoading()
                    // Only HTTP 200 counts as success. Any other code shows a message from
                    // ApiClient.getError, which is given "Server Error" as the fallback text.
                    if (response.code() == 200) {
                        val notificationResponse = response.body()!!

                        // With a non-empty payload the shared list is replaced. With an empty
                        // payload the list is left as it was and the empty-state views are
                        // switched on.
                        if (notificationResponse.payload.size > 0) {
                            notificationList.clear()
                            notificationList.addAll(notificationResponse.payload)
                            notificationAdapter.updateList(notificationResponse.payload)
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.rvNotifications).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tvClearAllLBL).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tvEmptyListLBL).visibility=View.VISIBLE
                        }
                    } else {

                        msgDialog(ApiClient.getError(response, "Server Error").error.message)

                    }


                }, Consumer { throwable: Throwable ->
                    Log.e(
                        "Throwable",
                        "Throwable==" + throwable.localizedMessage.toString()
                    )
                    // On a network or parsing error the failure is only logged. No dialog is shown
                    // and the current list stays on screen.
                    hideLoading()

                }).also { disposables.add(it) }
        }
    }

    /**
     * Asks the server to delete every notification for this user. It uses the same connectivity
     * check, threading and error handling as getNotificationListApi.
     */
    private fun getDeletenotificationListApi() {
        if (isInternetConnected()) {
            showLoading()
            repo.api.deletenotificationListApi(
                repo.pref.languageCode,repo.pref.getUser_id()!!)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response: Response<SuccessResponse> ->
                    hideLoading()
                    if (response.code() == 200) {

                            // The shared list is cleared before it is handed to updateList, so the
                            // adapter gets the now-empty list.
                            notificationList.clear()
                            notificationAdapter.updateList(notificationList)
                            requireView().findViewById<RecyclerView>(R.id.rvNotifications).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tvClearAllLBL).visibility=View.GONE
                            requireView().findViewById<TextView>(R.id.tvEmptyListLBL).visibility=View.VISIBLE

                    } else {

                        msgDialog(ApiClient.getError(response, "Server Error").error.message)

                    }


                }, Consumer { throwable: Throwable ->
                    Log.e(
                        "Throwable",
                        "Throwable==" + throwable.localizedMessage.toString()
                    )
                    hideLoading()

                }).also { disposables.add(it) }
        }
    }



    /**
     * Title, message and both button texts come from stored labels. The "" + prefix turns each
     * value into a String.
     */
    private fun confirmationDialog() {

        val title =
            ""+repo.pref.getLabel("MSG_NOTIFICATION_DELETE")
        val message =
            ""+repo.pref.getLabel("MSG_NOTIFICATION_ARE_YOU_SURE_WANT_TO_CLEAR_ALL_NOTIFICATION")

        val builder = AlertDialog.Builder(baseActivity!!)
        builder.setTitle(""+title)
            .setMessage(""+message)
            .setCancelable(true)
            .setPositiveButton(""+repo.pref.getLabel(
                "LBL_NOTIFICATION_YES"
            )) { dialog, _ ->
                dialog.dismiss()

                // The dialog is dismissed before the delete request starts. Choosing No, or
                // cancelling the dialog since it is cancelable, sends no request.
                getDeletenotificationListApi()
            }
            .setNegativeButton(""+repo.pref.getLabel(
                "LBL_NOTIFICATION_NO"
            )) { dialog, _ ->
                dialog.dismiss()
            }
        builder.create().show()
    }


}

/*
 * A one-button message dialog: onCreateView fills the text from the arguments, hides the cancel
 * button, and sends the OK click to a listener if one is set, or dismisses the dialog otherwise.
 */
package com.elrotix.xllaundrypartner.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.elrotix.xllaundrypartner.R

/**
 * Shows the message given as "tvMsgText" or "tvMsgInfoText" with one button labelled "okTxt".
 * The button reports to the listener, which decides whether to dismiss.
 */
class MessageDialog : DialogFragment() {

    private var listener: OnClick? = null

    interface OnClick {
        fun set(ok: Boolean)
    }

    fun setListener(listener: OnClick) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cutsom_dialog_layout, container, false)
        // tvMsgText is used when it is present. tvMsgInfoText is read only when tvMsgText is
        // absent or null.
        view.findViewById<TextView>(R.id.tvMsgInfo).text =
            arguments?.getString("tvMsgText") ?: arguments?.getString("tvMsgInfoText")
        view.findViewById<View>(R.id.btCancel).visibility = View.GONE
        val btnOk = view.findViewById<Button>(R.id.btOk)
        btnOk.text = arguments?.getString("okTxt")
        // With a listener set, listener?.set(true) returns a non-null Unit, so the elvis never
        // reaches dismiss() and the listener must close the dialog itself. Only a click with no
        // listener dismisses the dialog here.
        btnOk.setOnClickListener { listener?.set(true) ?: dismiss() }
        return view
    }

    companion object {
        fun getInstance(): MessageDialog = MessageDialog()
    }
}

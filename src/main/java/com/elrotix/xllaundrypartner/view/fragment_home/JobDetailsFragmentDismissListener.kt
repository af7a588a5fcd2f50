/*
 * Closes the given dialog when the view it listens on is clicked.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.app.Dialog
import android.view.View

internal class JobDetailsFragmentDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

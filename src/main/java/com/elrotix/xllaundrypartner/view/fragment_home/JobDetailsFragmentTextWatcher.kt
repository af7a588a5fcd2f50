/*
 * Watches an input and, after each change that leaves the weight field non-empty, posts a delayed
 * runnable that later asks the fragment for an updated price.
 */
package com.elrotix.xllaundrypartner.view.fragment_home

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.elrotix.xllaundrypartner.R

class JobDetailsFragmentTextWatcher(val fragment: JobDetailsFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // An empty weight field returns here, so clearing the field schedules no price request.
        if (fragment.requireView().findViewById<EditText>(R.id.edtWeight).text.isNullOrEmpty())
            return
        // Request the updated price once typing has paused
        Handler().postDelayed(JobDetailsFragmentWeightRunnable(this), 1500)
    }
}

package com.elrotix.xllaundrypartner.view.fragment_home

import android.widget.EditText

import com.elrotix.xllaundrypartner.R

internal class JobDetailsFragmentWeightRunnable(private val watcher: JobDetailsFragmentTextWatcher) : Runnable {

    /**
     * The weight is read when this runs, not when it was scheduled. Once the screen has gone
     * nothing is sent.
     */
    override fun run() {
        watcher.fragment.view?.let { watcher.fragment.getUpdatePriceAfterWeightApi(it.findViewById<EditText>(R.id.edtWeight).text.toString()) }
    }
}

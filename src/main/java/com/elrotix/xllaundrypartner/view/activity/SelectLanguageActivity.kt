/*
 * Shows the language choice screen by inflating its layout and placing a SelectLanguageFragment;
 * the activity adds no other behaviour.
 */
package com.elrotix.xllaundrypartner.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseActivity
import com.elrotix.xllaundrypartner.view.fragment_login.SelectLanguageFragment

class SelectLanguageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)

        replaceFragment(SelectLanguageFragment(), false, false)

    }

    companion object {
        /**
         * Intent with no extras, since onCreate reads none.
         */
        fun newIntent(context: Context) = Intent(context, SelectLanguageActivity::class.java)
    }
}

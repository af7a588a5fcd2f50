/*
 * Keeps UI label strings in two stores: a LabelPreference for reads, single saves and clearing,
 * and a raw SharedPreferences editor over label_xllaundry_partner_pref for batched writes.
 * saveWithoutCommit queues values on that one editor, and nothing from it reaches storage until
 * commit is called.
 */
package com.elrotix.xllaundrypartner.repository.prefrence

import android.content.Context
import android.content.SharedPreferences

import com.elrotix.laundrypartner.repository.prefrence.LabelPreference

class LabelManager(context: Context) {

    private val sharedPref: LabelPreference = LabelPreference(context)
    /**
     * The editor is created once and reused, so the puts from every saveWithoutCommit call pile up
     * until the next commit.
     */
    private val baseSharedPrefEditor: SharedPreferences.Editor =
        context.getSharedPreferences("label_xllaundry_partner_pref", Context.MODE_PRIVATE).edit()

    var LBL_SIGN_UP: String
        get() = sharedPref.getValueString(PrefKeys.LBL_SIGN_UP)
        set(value) {
            lblSignUp = value
            sharedPref.save(PrefKeys.LBL_SIGN_UP, value)
        }

    var LBL_OK: String
        get() = sharedPref.getValueString(PrefKeys.LBL_OK)
        set(value) {
            lblOk = value
            sharedPref.save(PrefKeys.LBL_OK, value)
        }

    fun getStringPrf(key: String): String {
        return sharedPref.getValueString(key)
    }

    fun saveWithoutCommit(key: String, value: String) {
        baseSharedPrefEditor.putString(key, value)
    }

    /**
     * commit writes synchronously and returns a success flag, which this method drops, so callers
     * cannot tell whether the batch was stored.
     */
    fun commit() {
        baseSharedPrefEditor.commit()
    }

    private var lblSignUp: String = ""

    private var lblOk: String = ""

    fun clearAllPref(): Boolean {
        return sharedPref.clearSharedPreference()
    }

    object PrefKeys {
        const val LBL_SIGN_UP = "LBL_SIGN_UP"
        const val LBL_OK = "LBL_OK"
    }
}

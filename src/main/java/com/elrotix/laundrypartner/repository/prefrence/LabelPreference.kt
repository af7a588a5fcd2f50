/*
 * Provides typed save, read and remove calls on the label file that SharedPreference also opens as
 * its language store, so values written through either class are shared. Every write commits
 * synchronously. Reads of missing keys return an empty string, 0, 0L or the passed default.
 */
package com.elrotix.laundrypartner.repository.prefrence

import android.content.Context
import android.content.SharedPreferences

class LabelPreference(mContext: Context) {

    private var sharedPref: SharedPreferences
    private var prefMode: Int = 0

    init {
        // Mode 0 is MODE_PRIVATE, the same mode SharedPreference uses for this file.
        sharedPref = mContext.getSharedPreferences("label_xllaundry_partner_pref", prefMode)
    }

    fun save(s: String, value: String) {
        val editor = sharedPref.edit()
        editor.putString(s, value)
        editor.commit()
    }

    fun getValueString(s: String): String {
        return sharedPref.getString(s, "")!!
    }

    fun save(s: String, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(s, value)
        editor.commit()
    }

    fun save(s: String, value: Long) {
        val editor = sharedPref.edit()
        editor.putLong(s, value)
        editor.commit()
    }

    fun save(s: String, status: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(s, status)
        editor.commit()
    }

    fun getValueInt(s: String): Int {
        return sharedPref.getInt(s, 0)
    }


    fun getValueLong(s: String): Long {
        return sharedPref.getLong(s, 0)
    }

    fun getValueBoolien(s: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(s, defaultValue)
    }


    /**
     * Clearing this file also removes the labels, the language id and code, the push token and the
     * player id that SharedPreference stores here.
     */
    fun clearSharedPreference(): Boolean {
        val editor = sharedPref.edit()
        editor.clear()
        return editor.commit()
    }

    fun removeValue(s: String) {
        val editor = sharedPref.edit()
        editor.remove(s)
        editor.commit()
    }



}

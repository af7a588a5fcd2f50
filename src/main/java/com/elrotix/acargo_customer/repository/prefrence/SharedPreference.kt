/*
 * Wraps two SharedPreferences files. The session file holds the login flag, the user profile
 * fields and any typed values saved by key. The label file holds the push token, the player id,
 * the language id and code, and the server-sent labels looked up by code. Each setter writes
 * straight to storage and each getter reads storage again, so instances built from different
 * Contexts see the same data. Most writes commit synchronously, while setStringValue,
 * setLanguageId, languageCode and initLabel use apply.
 */
package com.elrotix.acargo_customer.repository.prefrence

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.elrotix.xllaundrypartner.repository.response.LabelListResponse

class SharedPreference(mContext: Context) {

    private var sharedPref: SharedPreferences
    private var langPref: SharedPreferences
    private var PRIVATE_MODE: Int = 0
    private var prefMode: Int = 0
    /**
     * Created once in init and returned by getEditor. The other methods each open a fresh editor,
     * so edits made on this one are saved only when a caller commits or applies it.
     */
    private val editor: SharedPreferences.Editor

    /**
     * The setters assign these fields, but every getter reads the preference files instead, so a
     * new instance still sees values saved through another one.
     */
    private var isLogin: String? = ""
    private var fcm_token: String? = ""
    private var user_id: String? = ""
    private var name: String? = ""
    private var email: String? = ""
    private var mobileCountryCode: String? = ""
    private var mobile: String? = ""
    private var profilePicture: String? = ""
    private var status: String? = ""
    private var availability_status: String? = ""
    private var one_signal_player_id: String? = ""


    init {
        // prefMode and PRIVATE_MODE are both 0, which Android treats as MODE_PRIVATE, so both
        // files open in the same mode.
        sharedPref = mContext.getSharedPreferences("xllaundry_partner_pref", prefMode)
        editor = sharedPref.edit()
        // LabelPreference opens this same file name, so labels and ids written here can be read
        // and cleared there.
        langPref = mContext.getSharedPreferences("label_xllaundry_partner_pref", PRIVATE_MODE)
    }

    fun getEditor(): SharedPreferences.Editor {
        return editor
    }

    /**
     * Commits synchronously and ignores the success flag. setStringValue writes the same kind of
     * value with apply instead, and a read right after either call sees the new value in memory.
     */
    fun save(s: String, value: String) {
        val editor = sharedPref.edit()
        editor.putString(s, value)
        editor.commit()
    }

    fun setStringValue(s: String, value: String) {
        sharedPref.edit().putString(s, value).apply()
    }


    /**
     * A missing key returns the empty-string default, so the non-null assertion holds for keys
     * that were never set.
     */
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

    /**
     * A missing key reads as 0, so callers cannot tell it apart from a stored 0. getValueLong
     * behaves the same way with 0L.
     */
    fun getValueInt(s: String): Int {
        return sharedPref.getInt(s, 0)
    }


    fun getValueLong(s: String): Long {
        return sharedPref.getLong(s, 0)
    }

    fun getValueBoolien(s: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(s, defaultValue)
    }


    fun clearSharedPreference(): Boolean {
        val editor = sharedPref.edit()
        // Push tokens are kept across a clear
        val fcm_token = getFcm_token()
        val one_signal_player_id = getOne_signal_player_id()
        // On commit, Android applies clear before any puts in the same editor, so the two values
        // put next survive regardless of call order.
        editor.clear()
        editor.putString("fcm_token", fcm_token)
        editor.putString("one_signal_player_id", one_signal_player_id)

        // Returns commit's result, which is true when the cleared file and the two re-added values
        // were written.
        return editor.commit()
    }

    fun removeValue(s: String) {
        val editor = sharedPref.edit()
        editor.remove(s)
        editor.commit()
    }


    /**
     * Reads the string key isLogin, which is separate from the boolean is_login key that
     * SessionManager uses.
     */
    fun isLogin(): String? {
        return sharedPref.getString("isLogin", "")
    }

    fun setLogin(value: String?) {
        isLogin = value
        val editor = sharedPref.edit()
        editor.putString("isLogin", isLogin)
        editor.commit()
    }

    /**
     * The push token is stored in the label file under the key access_token.
     */
    fun getFcm_token(): String? {
        return langPref.getString("access_token", "")
    }

    fun setFcm_token(value: String?) {
        fcm_token = value
        val editor = langPref.edit()
        editor.putString("access_token", fcm_token)
        editor.commit()
    }

    fun getUser_id(): String? {
        return sharedPref.getString("user_id", "")
    }

    fun setUser_id(value: String?) {
        user_id = value
        val editor = sharedPref.edit()
        editor.putString("user_id", user_id)
        editor.commit()
    }

    fun getName(): String? {
        return sharedPref.getString("name", "")
    }

    fun setName(value: String?) {
        name = value
        val editor = sharedPref.edit()
        editor.putString("name", name)
        editor.commit()
    }

    fun getEmail(): String? {
        return sharedPref.getString("email", "")
    }

    fun setEmail(value: String?) {
        email = value
        val editor = sharedPref.edit()
        editor.putString("email", email)
        editor.commit()
    }

    fun getMobileCountryCode(): String? {
        return sharedPref.getString("mobileCountryCode", "")
    }

    fun setMobileCountryCode(value: String?) {
        mobileCountryCode = value
        val editor = sharedPref.edit()
        editor.putString("mobileCountryCode", mobileCountryCode)
        editor.commit()
    }

    fun getMobile(): String? {
        return sharedPref.getString("mobile", "")
    }

    fun setMobile(value: String?) {
        mobile = value
        val editor = sharedPref.edit()
        editor.putString("mobile", mobile)
        editor.commit()
    }

    fun getProfilePicture(): String? {
        return sharedPref.getString("profilePicture", "")
    }

    fun setProfilePicture(value: String?) {
        profilePicture = value
        val editor = sharedPref.edit()
        editor.putString("profilePicture", profilePicture)
        editor.commit()
    }

    fun getStatus(): String? {
        return sharedPref.getString("status", "")
    }

    fun setStatus(value: String?) {
        status = value
        val editor = sharedPref.edit()
        editor.putString("status", status)
        editor.commit()
    }

    fun getAvailability_status(): String? {
        return sharedPref.getString("availability_status", "")
    }


    fun setAvailability_status(value: String?) {
        availability_status = value
        val editor = sharedPref.edit()
        editor.putString("availability_status", availability_status)
        editor.commit()
    }

    /**
     * Stored in the label file next to the push token.
     */
    fun getOne_signal_player_id(): String? {
        return langPref.getString("one_signal_player_id", "")
    }

    fun setOne_signal_player_id(value: String?) {
        one_signal_player_id = value
        val editor = langPref.edit()
        editor.putString("one_signal_player_id", one_signal_player_id)
        editor.commit()
    }

    fun getLanguageId(): String? {
        return langPref.getString("LANGUAGE_ID", "")
    }

    /**
     * Applied asynchronously, unlike the profile setters, which commit.
     */
    fun setLanguageId(LanguageId: String) {
        langPref.edit().putString("LANGUAGE_ID", LanguageId).apply()
    }


    /**
     * Appending an empty string turns the nullable read into a non-null String. An unset code
     * reads as empty.
     */
    var languageCode: String
        get() = langPref.getString("LANGUAGE_CODE", "") + ""
        set(code) {
            langPref.edit().putString("LANGUAGE_CODE", code).apply()
        }


    /**
     * Looks up a label by its code in the label file. An unknown code returns an empty string.
     */
    fun getLabel(key: String): String {
        return langPref.getString(key, "") + ""
    }

    /**
     * All labels go into one editor, which is applied once at the end. If two payloads share a
     * code, the later value wins, and an empty list applies no change. Each entry also logs a
     * constant-declaration line at error level under the languagelabel tag.
     */
    fun initLabel(labelList: MutableList<LabelListResponse.Payload>) {
        val editor = langPref.edit()
        labelList.forEach {
            Log.e(
                "languagelabel",
                "languagelabel = public static final String ${it.code} = \"${it.code}\";"
            )
            editor.putString(it.code, it.value)
        }
        editor.apply()
    }

}

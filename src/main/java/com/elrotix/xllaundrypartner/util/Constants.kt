/*
 * Holds the app's shared string keys, integer request codes and a few mutable globals in a single
 * Kotlin object. Nested objects group preference keys, user-data keys, HTTP status strings and
 * parameter names, while the top-level vars serve as state for an order in progress and for error
 * reporting. Because an object is a process-wide singleton, every read sees the last write from
 * anywhere in the app. Nothing here resets those vars, so a value stays until some caller
 * overwrites it.
 */
package com.elrotix.xllaundrypartner.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elrotix.xllaundrypartner.repository.response.ManageAddressApiResponse

object Constants {

    const val prefName = "xllaundry_partner_pref"
    const val labelPrefName = "label_xllaundry_partner_pref"
    const val WELL_HEELED = "WELL_HEELED"
    const val ALTERATION = "ALTERATION"
    const val ECO_DRY_CLEAN = "ECO_DRY_CLEAN"
    const val LA_LA_SIGNATURE = "LA_LA_SIGNATURE"
    const val TERMS_AND_CONDITION = "TERMS_AND_CONDITION"
    const val PRIVACY_POLICY = "PRIVACY_POLICY"
    const val ABOUT_US = "ABOUT_US"
    const val TYPE_BUTTON = "BUTTON"
    const val TYPE_TEXTVIEW = "TEXTVIEW"
    const val TYPE_EDITTEXT_SETTEXT = "TYPE_EDITTEXT_SETTEXT"
    const val TYPE_EDITTEXT_SETHINT = "TYPE_EDITTEXT_SETHINT"
    const val partner = "partner"
    const val passenger = "passenger"
    const val code = "code"
    const val parent_code = "parent_code"
    const val OTP = "otp"
    const val labelNearBySearch = "Near By Search"
    /**
     * These flags start false and stay false until code elsewhere sets them. Any later reader in
     * the same process sees the new value.
     */
    var IS_DOORMAN = false
    var IS_DOORCODE = false
    var IS_ONLINE = false

    /**
     * Being lateinit, reading this before the first assignment throws
     * UninitializedPropertyAccessException. Callers must assign it before any screen reads it.
     */
    lateinit var addressPayload: ManageAddressApiResponse.Payload


    object Preference {

        const val LANGUAGE_ID = "LANGUAGE_ID"
        const val LANGUAGE_CODE = "LANGUAGE_CODE"
        const val access_token = "access_token"

    }

    object USER_DATA {

        const val user_id = "user_id"
        const val name = "name"
        const val email = "email"
        const val mobile = "mobile"
        const val mobileCountryCode = "mobileCountryCode"
        const val profilePicture = "profilePicture"
        const val status = "status"
        const val isLogin = "isLogin"
        const val availability_status = "availability_status"

    }

    object HTTP_STATUS {
        /**
         * The codes are strings, not ints, so they match only when compared against string values
         * such as "200".
         */
        const val OK = "200"
        const val NOTFOUND = "404"
        const val ALREADY_EXIST = "409"
    }

    //        IDs
    const val CAMERA_REQUEST = 101
    const val LOCATION_REQUEST = 102
    const val STORAGE_REQUEST = 103
    const val LOCATION_CURRENT_REQUEST = 104
    const val LOCATION_DROPOFF_REQUEST = 105

    const val MANAGE_ADDRESS = 105

    //    Params
    const val SHOW_LOADER = "showloader"
    const val FROM_SIGNUP = "FROM_SIGNUP"
    const val FROM_CHECK_MOBILE = "FROM_CHECK_MOBILE"
    const val SUCCESS_RESPONSE = "sucessfull"

    /**
     * This is a var, so the default text can be replaced at runtime and the change is seen by
     * every later reader.
     */
    var message = "An error occurred"

    var email = "email"
    /**
     * Observers of error are notified through _error. Both are vars, so reassigning _error after
     * error was set would leave error observing the old instance.
     */
    var _error = MutableLiveData<String>()
    var error: LiveData<String> = _error

    const val SUCCESS = "SUCCESS"

    const val ERROR = "ERROR"
    const val ERROR_RESPONSE = "error"


    object Param {

        /**
         * Several of these strings are the same as ones in USER_DATA and at the top level, for
         * example user_id, name, email, mobile, code and otp. Either name gives the identical key.
         */
        const val availability_status = "availability_status"
        const val action = "action"
        const val user_id = "user_id"
        const val payment_type = "payment_type"
        const val faq_category_id = "faq_category_id"
        const val order_id = "order_id"
        const val message = "message"
        const val sub_total = "sub_total"
        const val tax = "tax"
        const val discount = "discount"
        const val total = "total"
        const val mobile_country_code = "mobile_country_code"
        const val delivery_date = "delivery_date"
        const val pickup_date = "pickup_date"
        const val pickup_time = "pickup_time"
        const val address_id = "address_id"
        const val delivery_staff_id = "delivery_staff_id"
        const val door_code = "door_code"
        const val reason = "reason"
        const val name = "name"
        const val code = "code"
        const val email = "email"
        const val mobile = "mobile"
        const val password = "password"
        const val old_password = "old_password"
        const val new_password = "new_password"
        const val is_notification = "is_notification"
        const val is_android = "is_android"
        const val player_id = "player_id"
        const val is_door_code = "is_door_code"
        const val is_doorman = "is_doorman"
        const val delivery_time = "delivery_time"
        const val data = "data"
        const val otp = "otp"
        const val verify_mobile_id = "verify_mobile_id"
        const val register_type = "register_type"
        const val service_category_id = "service_category_id"
        const val service_addon_id = "service_addon_id"
        const val location = "location"
        const val weight = "weight"
        const val price = "price"
        const val tax_percentage = "tax_percentage"
        const val special_instruction = "special_instruction"
        const val assign_type = "assign_type"
        const val address = "address"
        const val address_type = "address_type"
        const val rating = "rating"
        const val type = "type"

    }



    /**
     * An empty string is the starting value here, so an empty value means the field has not been
     * filled in yet.
     */
    var SPECIAL_INSTRUCTION = ""
    var COUPON_CODE = ""
    var DOORCODE = ""
    /**
     * The default values use the yyyy-MM-dd date form and a 12-hour time with an AM/PM marker.
     */
    var PICKUP_DATE = "2020-09-14"
    var PICKUP_TIME = "08:10 AM"
    var DELIVERY_DATE = "2020-09-15"
    var DELIVERY_TIME = "10:10 AM"
    var SELECTED_PAYMENT_TYPE = "cash"

    /**
     * These are date-format patterns: MMM gives an abbreviated month name and E gives a
     * day-of-week name. Both depend on the formatter's locale.
     */
    val YYYY_MM_dd = "yyyy-MM-dd"
    val MMM_dd_yyyy = "MMM dd, yyyy"
    val E_dd_MMM_yyyy = "E, dd MMM yyyy"



}

/*
 * Gson model of a sign-in response: one payload with the user id, name, email, mobile country
 * code, mobile number, profile picture, status and availability status, all strings. It matches
 * GetProfileResponse.Payload except that it has no is_notification field.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class SignInApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("mobile_country_code")
        val mobileCountryCode: String,
        @SerializedName("mobile")
        val mobile: String,
        @SerializedName("profile_picture")
        val profilePicture: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("availability_status")
        val availabilityStatus: String
    )
}

/*
 * Gson model of a response with one payload holding an otp string and a verify_mobile_id, plus an
 * untyped error and an integer status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class CheckEmailMobileApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("otp")
        val otp: String,
        @SerializedName("verify_mobile_id")
        val verifyMobileId: String
    )
}

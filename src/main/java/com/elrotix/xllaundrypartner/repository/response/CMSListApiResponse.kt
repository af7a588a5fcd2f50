/*
 * Gson model of a response whose payload is a list of code and link string pairs, next to an
 * untyped error and an integer status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class CMSListApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: List<Payload>,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("code")
        val code: String,
        @SerializedName("link")
        val link: String
    )
}

/*
 * Gson model whose payload is a mutable list of code and value string pairs, the shape
 * pref.initLabel takes. The error is untyped and the status is an integer.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class LabelListResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: MutableList<Payload>,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("code")
        val code: String,
        @SerializedName("value")
        val value: String
    )
}

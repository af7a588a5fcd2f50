/*
 * Gson model of a response with one payload holding an address_id and its address text, plus an
 * untyped error and an integer status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class ManageAddressApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("address_id")
        val addressId: String,
        @SerializedName("address")
        val address: String
    )
}

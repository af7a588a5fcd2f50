/*
 * Gson maps the reply to placing an order: a numeric status, an untyped error, and a Payload
 * holding the new order id and its display date.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

    data class OrderPlaceResponse(
        @SerializedName("error")
        var error: Any,
        @SerializedName("payload")
        var payload: Payload,
        @SerializedName("status")
        var status: Int
    ) {

data class Payload(
    @SerializedName("display_date")
    var displayDate: String,
    @SerializedName("order_id")
    var orderId: String
)
    }

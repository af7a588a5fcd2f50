/*
 * Gson model of a response with one payload holding total_orders as an integer, total_earn as a
 * double and default_currency as a string, beside error and status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class GetEarnJobApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("total_orders")
        val totalOrders: Int,
        @SerializedName("default_currency")
        val defaultCurrency: String,
        @SerializedName("total_earn")
        val totalEarn: Double
    )
}

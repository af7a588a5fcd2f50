/*
 * Gson model of a response whose payload holds a single extra_weight_charge as a double, beside
 * error and status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class UpdatePriceAfterWeightApiResponce(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("extra_weight_charge")
        val extraWeightCharge: Double
    )
}

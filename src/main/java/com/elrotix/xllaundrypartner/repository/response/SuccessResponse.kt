/*
 * Gson model with an untyped error, a nullable untyped payload and an integer status.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: Any?,
    @SerializedName("status")
    val status: Int
)

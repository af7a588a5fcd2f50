package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * The body of a refused request. ApiClient.getError builds one itself when the body cannot be
 * read, with the fallback text as error.message.
 */
data class ErrorApiResponse(
    @SerializedName("payload")
    val payload: Error?,
    @SerializedName("error")
    val error: Error,
    @SerializedName("status")
    val status: String
) {
    data class Error(
        @SerializedName("code")
        val code: Int,
        @SerializedName("field")
        val field: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("description")
        val description: String
    )
}

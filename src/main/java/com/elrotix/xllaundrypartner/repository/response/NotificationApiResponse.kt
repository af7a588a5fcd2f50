/*
 * Gson reads a notification-list reply into a status, an error of any shape and a list of entries.
 * Each entry carries a message, a description, the user id and its creation time, which is kept as
 * a raw string.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class NotificationApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: List<Payload>,
    @SerializedName("status")
    val status: Int
) {


    data class Payload(
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("user_id")
        val userId: String
    )
}

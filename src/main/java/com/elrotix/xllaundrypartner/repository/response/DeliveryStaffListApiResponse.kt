/*
 * Gson model of a response listing delivery staff, each with a name, a profile picture and a
 * delivery_staff_id as strings. The error is untyped and the status is an integer.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class DeliveryStaffListApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: List<Payload>,
    @SerializedName("status")
    val status: Int
) {
    data class Payload(
        @SerializedName("name")
        val name: String,
        @SerializedName("profile_picture")
        val profilePicture: String,
        @SerializedName("delivery_staff_id")
        val deliveryStaffId: String
    )
}

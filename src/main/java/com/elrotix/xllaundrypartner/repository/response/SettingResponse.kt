/*
 * Describes a settings reply for Gson, with error, status and a nested Payload whose snake_case
 * JSON keys are bound to camelCase properties.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class SettingResponse(
    @SerializedName("error")
    var error: Any,
    @SerializedName("payload")
    var payload: Payload,
    @SerializedName("status")
    var status: Int
) {
    data class Payload(
        @SerializedName("call_us")
        var callUs: String,
        @SerializedName("default_currency")
        var defaultCurrency: String,
        @SerializedName("delivery_boy_arrive_time")
        var deliveryBoyArriveTime: Int,
        @SerializedName("fb_url")
        var fbUrl: String,
        @SerializedName("instagram_url")
        var instagramUrl: String,
        @SerializedName("linkedin_url")
        var linkedinUrl: String,
        @SerializedName("support_email")
        var supportEmail: String,
        @SerializedName("tax_percentage")
        var taxPercentage: Double,
        @SerializedName("twitter_url")
        var twitterUrl: String
    )
}

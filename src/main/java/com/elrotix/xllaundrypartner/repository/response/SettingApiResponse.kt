/*
 * Models a settings reply for Gson as a top-level error and numeric status around a nested Payload
 * that holds contact details, social links, currency, delivery arrival time and tax rate.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * Because error is typed Any, Gson fills it with whatever JSON arrives, such as a string, a map, a
 * list or a number read as a Double.
 */
data class SettingApiResponse(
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
        @SerializedName("fb_url")
        var fbUrl: String,
        @SerializedName("instagram_url")
        var instagramUrl: String,
        @SerializedName("linkedin_url")
        var linkedinUrl: String,
        @SerializedName("support_email")
        var supportEmail: String,
        @SerializedName("twitter_url")
        var twitterUrl: String,
        @SerializedName("delivery_boy_arrive_time")
        var delivery_boy_arrive_time: Int,
        @SerializedName("tax_percentage")
        var tax_percentage: Double
    )
}

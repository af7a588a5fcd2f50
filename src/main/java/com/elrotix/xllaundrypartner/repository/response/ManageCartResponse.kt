/*
 * Gson models for a cart response: a status code, an error of any JSON shape, and a list of
 * service categories, each holding priced items. Gson fills each field from the JSON key named in
 * its SerializedName annotation.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

data class ManageCartResponse(
    @SerializedName("error")
    var error: Any,
    @SerializedName("payload")
    var payload: List<Payload>,
    @SerializedName("status")
    var status: Int
) {
    data class Payload(
        @SerializedName("description")
        var description: String,
        @SerializedName("items")
        var items: List<Item>,
        @SerializedName("service_category_id")
        var serviceCategoryId: String,
        @SerializedName("title")
        var title: String
    ) {
        /**
         * The total is taken as sent, since nothing here computes it from price and itemCount.
         */
        data class Item(
            @SerializedName("item_count")
            var itemCount: Int,
            @SerializedName("price")
            var price: Double,
            @SerializedName("service_addon_id")
            var serviceAddonId: String,
            @SerializedName("title")
            var title: String,
            @SerializedName("total")
            var total: Double
        )
    }
}

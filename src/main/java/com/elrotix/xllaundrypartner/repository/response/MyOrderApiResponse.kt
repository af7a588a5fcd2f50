/*
 * Gson turns an order-list JSON reply into a tree of data classes: a numeric status, an error of
 * unfixed shape and a list of orders. Each order holds cart groups, and each group holds its item
 * lines. Every property is bound to its JSON key through @SerializedName, so a Kotlin property can
 * be renamed while its key stays the same.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * Because error is typed Any, Gson builds it from whatever JSON appears there, such as a string,
 * number, map or list.
 */
data class MyOrderApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: List<Payload>,
    @SerializedName("status")
    val status: Int
) {



    /**
     * One order. subTotal and discount are read as Int while total is read as Double, so only
     * total keeps a fractional part.
     */
    data class Payload(
        @SerializedName("cart_info")
        val cartInfo: List<CartInfo>,
        @SerializedName("customer_id")
        val customerId: String,
        @SerializedName("customer_name")
        val customerName: String,
        @SerializedName("customer_profile")
        val customerProfile: String,
        @SerializedName("default_currency")
        val defaultCurrency: String,
        @SerializedName("discount")
        val discount: Int,
        @SerializedName("display_category")
        val displayCategory: String,
        @SerializedName("display_date")
        val displayDate: String,
        @SerializedName("order_id")
        val orderId: String,
        @SerializedName("special_instruction")
        val specialInstruction: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("sub_total")
        val subTotal: Int,
        @SerializedName("total")
        val total: Double
    ) {
        /**
         * One service category within an order, with the items ordered under it.
         */
        data class CartInfo(
            @SerializedName("description")
            val description: String,
            @SerializedName("items")
            val items: List<Item>,
            @SerializedName("service_category_id")
            val serviceCategoryId: String,
            @SerializedName("title")
            val title: String
        ) {
            data class Item(
                @SerializedName("item_count")
                val itemCount: Int,
                @SerializedName("price")
                val price: Int,
                @SerializedName("service_addon_id")
                val serviceAddonId: String,
                @SerializedName("title")
                val title: String,
                @SerializedName("total")
                val total: Int
            )
        }
    }
}

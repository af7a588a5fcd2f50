/*
 * Gson maps the JSON reply to an order action into data classes nested four deep: the response
 * holds a Payload, whose cartInfo lists CartInfo groups, each listing Item lines. Each
 * @SerializedName binds a property to its snake_case key, so renaming a property leaves parsing
 * unchanged.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

    /**
     * These nested classes are not inner, so outside code names them by path, such as
     * OrderActionApiResponse.Payload.CartInfo.Item.
     */
    data class OrderActionApiResponse(
        @SerializedName("error")
        val error: Any,
        @SerializedName("payload")
        val payload: Payload,
        @SerializedName("status")
        val status: Int
    ) {

data class Payload(
    @SerializedName("cart_info")
    val cartInfo: List<CartInfo>,
    @SerializedName("customer_id")
    val customerId: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("default_currency")
    val defaultCurrency: String,
    @SerializedName("display_date")
    val displayDate: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("profile_picture")
    val profilePicture: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("total")
    val total: Double
) {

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

/*
 * Describes the JSON body of an order list call so Gson can turn it into Kotlin objects: a
 * top-level status and error wrap a list of orders, each order holds its cart lines, and each cart
 * line nests priced attributes and counted items. The classes hold no logic, and each annotated
 * value is read from the key named in its @SerializedName.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * The field error is typed as Any, so Gson fills it with whatever JSON shape arrives, such as a
 * map, list, string or number, and callers must check its type before using it.
 */
data class OrderListResponse(

    @SerializedName("error")
    var error: Any,
    @SerializedName("payload")
    var payload: List<Payload>,
    @SerializedName("status")
    var status: Int
) {
    /**
     * One order in the list; its status is a String, unlike the Int status of the enclosing
     * response, so the two cannot be compared directly.
     */
    data class Payload(

        @SerializedName("cart_info")
        var cartInfo: List<CartInfo>,
        @SerializedName("default_currency")
        var defaultCurrency: String,
        @SerializedName("display_date")
        var displayDate: String,
        @SerializedName("location")
        var location: String,
        @SerializedName("order_id")
        var orderId: String,
        @SerializedName("status")
        var status: String,
        @SerializedName("sub_total")
        var subTotal: Double,
        @SerializedName("tax")
        var tax: Double,
        @SerializedName("total")
        var total: Double,
        @SerializedName("customer_id")
        val customerId: String,
        @SerializedName("customer_name")
        val customerName: String,
        @SerializedName("customer_profile")
        val customerProfile: String,
        @SerializedName("discount")
        val discount: Int,
        @SerializedName("display_category")
        val displayCategory: String,
        @SerializedName("special_instruction")
        val specialInstruction: String
    ) {
        /**
         * One cart line for a single service; weight has no annotation, so Gson maps it from a key
         * named after the field itself, and being a var it can also be set after parsing.
         */
        data class CartInfo(
            @SerializedName("additional_info")
            val additionalInfo: String,
            @SerializedName("attributes")
            val attributes: List<Attribute>,
            @SerializedName("description")
            val description: String,
            @SerializedName("items")
            val items: List<Item>,
            @SerializedName("service_category_id")
            val serviceCategoryId: String,
            @SerializedName("service_code")
            val serviceCode: String,
            @SerializedName("title")
            val title: String,
            var weight: String = ""
        ) {
            /**
             * A chosen attribute whose price comes only from its sub-attributes, each carrying its
             * own price.
             */
            data class Attribute(
                @SerializedName("attribute_id")
                val attributeId: String,
                @SerializedName("sub_attributes")
                val subAttributes: List<SubAttribute>,
                @SerializedName("title")
                val title: String
            ) {
                data class SubAttribute(
                    @SerializedName("price")
                    val price: Double,
                    @SerializedName("sub_attribute_id")
                    val subAttributeId: String,
                    @SerializedName("title")
                    val title: String
                )
            }

            /**
             * The server sends total alongside price and itemCount, and nothing here recomputes or
             * checks that it equals their product.
             */
            data class Item(
                @SerializedName("item_count")
                val itemCount: Int,
                @SerializedName("package_id")
                val packageId: String,
                @SerializedName("price")
                val price: Double,
                @SerializedName("service_addon_id")
                val serviceAddonId: String,
                @SerializedName("title")
                val title: String,
                @SerializedName("total")
                val total: Double
            )
        }
    }
}

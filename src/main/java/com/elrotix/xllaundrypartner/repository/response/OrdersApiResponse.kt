/*
 * Describes the JSON body of an orders request as Kotlin classes that Gson fills by reflection,
 * matching each property to the key named in its @SerializedName. The top level carries a numeric
 * status, an untyped error and a list of orders. Each order nests its cart lines, their attributes
 * and items, and the pickup and delivery staff. Properties without an annotation take their JSON
 * key from the Kotlin property name itself. The few var properties can be changed after parsing;
 * nothing here holds logic.
 */
package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * Because error is typed Any, Gson builds whatever the JSON holds there: a map for an object, a
 * list for an array, a String, a Double for any number, or null. Gson does not enforce Kotlin's
 * non-null types, so a missing key still leaves a property null.
 */
data class OrdersApiResponse(
    @SerializedName("error")
    val error: Any,
    @SerializedName("payload")
    val payload: List<Payload>,
    @SerializedName("status")
    val status: Int
) {
    /**
     * One order. Money fields are Double while min_required_weight and the mobile fields stay
     * strings. item_count has no annotation, so it is read from the key "item_count", and when
     * that key is absent the Int stays 0.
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
        val discount: Double,
        @SerializedName("display_category")
        val displayCategory: String,
        @SerializedName("display_date")
        val displayDate: String,
        @SerializedName("delivery_date")
        val deliveryDate: String,
        @SerializedName("order_id")
        val orderId: String,
        @SerializedName("min_required_weight")
        val min_required_weight: String,
        @SerializedName("special_instruction")
        val specialInstruction: String,
        @SerializedName("customer_mobile")
        val customer_mobile: String,
        @SerializedName("customer_mobile_country_code")
        val customer_mobile_country_code: String,
        @SerializedName("customer_email")
        val customer_email: String,
        @SerializedName("sub_total")
        val subTotal: Double,
        @SerializedName("total")
        val total: Double,
        @SerializedName("express_service_charge")
        var express_service_charge: Double,
        @SerializedName("pickup_delivery_charge")
        var pickup_delivery_charge: Double,
        @SerializedName("none_charge")
        var none_charge: Double,
        @SerializedName("tax")
        val tax: Double,
        @SerializedName("service_code")
        val service_code: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("location")
        val location: String,
        @SerializedName("images")
        val images: ArrayList<String>,
        @SerializedName("is_door_code")
        val isDoorCode: Boolean,
        @SerializedName("is_doorman")
        val isDoorman: Boolean,
        @SerializedName("is_none")
        val isNone: Boolean,
        @SerializedName("delivery_instruction")
        val deliveryInstruction: String,
        @SerializedName("door_code")
        val doorCode: String,
        @SerializedName("pickup_staff_details")
        val pickupStaffDetails: PickupStaffDetails,
        @SerializedName("delivered_staff_details")
        val deliveredStaffDetails: DeliveredStaffDetails,
        var item_count:Int

    ) {
        // One cart line for a service. weight is read from a "weight" key if present. The
        // constructor has parameters without defaults, so Gson allocates the object without
        // calling it, and the "" default applies only when the class is built in code; after
        // parsing, a missing weight is null.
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
            var weight: String  = ""

        ) {
            /**
             * Groups sub-attribute options under one titled attribute of a cart line.
             */
            data class Attribute(
                @SerializedName("attribute_id")
                val attributeId: String,
                @SerializedName("sub_attributes")
                val subAttributes: List<SubAttribute>,
                @SerializedName("title")
                val title: String
            ) {
                /**
                 * qty is a String while price is a Double, so any arithmetic combining them needs
                 * a conversion of qty first.
                 */
                data class SubAttribute(
                    @SerializedName("price")
                    val price: Double,
                    @SerializedName("sub_attribute_id")
                    val subAttributeId: String,
                    @SerializedName("title")
                    val title: String,
                    @SerializedName("qty")
                    val qty: String
                )
            }

            /**
             * amount behaves like CartInfo.weight: it is filled from an "amount" key, and its ""
             * default only applies when the item is constructed in code.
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
                val total: Double,
                var amount:String = ""
            )
        }

        // Unlike PickupStaffDetails, which has identical fields, this is a plain class. It
        // therefore has no generated equals, hashCode, toString or copy, and two instances compare
        // by reference.
        class DeliveredStaffDetails(
            @SerializedName("mobile")
            val mobile: String,
            @SerializedName("mobile_country_code")
            val mobileCountryCode: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("profile_picture")
            val profilePicture: String
        )


        // As a data class, two instances are equal whenever all four strings match.
        data class PickupStaffDetails(
            @SerializedName("mobile")
            val mobile: String,
            @SerializedName("mobile_country_code")
            val mobileCountryCode: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("profile_picture")
            val profilePicture: String
        )

    }
}

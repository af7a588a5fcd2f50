package com.elrotix.xllaundrypartner.repository.response

import com.google.gson.annotations.SerializedName

/**
 * One typed add-on amount, sent as a JSON list in the data field of change-cart-price.
 */
data class AmountJosn(
    @SerializedName("service_category_id")
    val serviceCategoryId: String,
    @SerializedName("service_addon_id")
    val serviceAddonId: String,
    @SerializedName("amount")
    val amount: String
)

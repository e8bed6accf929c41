/*
 * Pairs a status string with a list of orders, mapped from JSON keys.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class OrdersResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("orders")
    val orders: List<Order>
)

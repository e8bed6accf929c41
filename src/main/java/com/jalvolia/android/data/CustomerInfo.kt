/*
 * Carries a customer's contact and address details, each property bound to the same-named JSON key
 * through Gson SerializedName.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Pincode and both address lines are nullable, while every other property is declared non-null.
 */
data class CustomerInfo(
    @SerializedName("email")
    val email: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("pincode")
    val pincode: String?,
    @SerializedName("address1")
    val address1: String?,
    @SerializedName("address2")
    val address2: String?,
    @SerializedName("lastname")
    val lastname: String,
    @SerializedName("firstname")
    val firstname: String
)

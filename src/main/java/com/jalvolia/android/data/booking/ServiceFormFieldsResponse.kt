/*
 * Wraps a reply holding a status string and the list of form fields that Gson reads from "fields".
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

data class ServiceFormFieldsResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("fields")
    val fields: List<ServiceFormField>
)

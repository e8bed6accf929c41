/*
 * Holds one form field of a service; Gson fills serviceId from service_id, and options,
 * description and placeholder may be null.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class ServiceField(
    val id: Int,
    @SerializedName("service_id") val serviceId: Int,
    val name: String,
    val type: String,
    val required: Boolean,
    val options: String? = null,
    val description: String? = null,
    val placeholder: String? = null
)

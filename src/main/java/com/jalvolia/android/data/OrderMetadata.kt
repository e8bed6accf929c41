/*
 * Maps the service_id and service_name keys, plus an optional formData string map, for an order.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class OrderMetadata(
    val formData: Map<String, String>?,
    
    @SerializedName("service_id")
    val serviceId: Int,
    
    @SerializedName("service_name")
    val serviceName: String
)

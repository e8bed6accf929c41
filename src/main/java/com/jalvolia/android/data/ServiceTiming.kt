/*
 * Holds one service's from/to time window with an id and status, read by Gson from snake_case JSON
 * keys.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class ServiceTiming(
    val id: Int,
    @SerializedName("service_id") val serviceId: Int,
    @SerializedName("from_time") val fromTime: String,
    @SerializedName("to_time") val toTime: String,
    val status: String
)

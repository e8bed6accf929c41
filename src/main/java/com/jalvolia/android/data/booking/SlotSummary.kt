/*
 * Summarises one slot: its id, its service id, and a date and time range that may each be null.
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

data class SlotSummary(
    @SerializedName("id") val id: Int,
    @SerializedName("service_id") val serviceId: Int,
    @SerializedName("date") val date: String?,
    @SerializedName("from_time") val fromTime: String?,
    @SerializedName("to_time") val toTime: String?
)

/*
 * Maps one time slot whose id, from_time and to_time are all typed non-null.
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

data class TimeSlot(
    @SerializedName("id")        val id: Int,
    @SerializedName("from_time") val fromTime: String,
    @SerializedName("to_time")   val toTime: String
)

/*
 * Holds a status string and a Gson-mapped data object from a response.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class EventsResponse(
    val status: String,
    @SerializedName("data")
    val data: EventsData
)

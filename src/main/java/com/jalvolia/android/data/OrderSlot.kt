/*
 * Gson fills this service time slot from snake_case JSON keys via SerializedName.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Only id and serviceId are non-null; dates and times stay unparsed strings.
 */
data class OrderSlot(
    @SerializedName("id")
    val id: Int,
    @SerializedName("service_id")
    val serviceId: Int,
    @SerializedName("date")
    val date: String?,
    @SerializedName("from_time")
    val fromTime: String?,
    @SerializedName("to_time")
    val toTime: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?
)

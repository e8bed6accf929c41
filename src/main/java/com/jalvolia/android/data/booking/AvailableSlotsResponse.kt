package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

// ── Available slots response wrapper ──────────────────────────────────
data class AvailableSlotsResponse(
    @SerializedName("status")    val status: String,
    @SerializedName("slots")     val slots: List<TimeSlot>
)

/*
 * Pairs one EventDetail with a status string.
 */
package com.jalvolia.android.data

data class EventDetailResponse(
    val status: String,
    val data: EventDetail
)

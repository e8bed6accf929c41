/*
 * Holds one event's full record, with dates and timestamps kept as plain strings, an optional
 * image, venue and festival_id, and lists of its images and schedule entries.
 */
package com.jalvolia.android.data

data class EventDetail(
    val id: Int,
    val title: String,
    val slug: String,
    val details: String,
    val start_date: String,
    val end_date: String,
    val has_schedule: Boolean,
    val is_special: Boolean,
    val status: String,
    val image: String?,
    val venue: String?,
    val festival_id: Int?,
    val created_at: String,
    val updated_at: String,
    val images: List<EventImage>,
    val schedules: List<EventSchedule>
)

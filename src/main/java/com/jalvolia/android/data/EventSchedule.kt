/*
 * Describes one dated schedule entry tied to an event by event_id. Start and end times are
 * optional plain strings, and description, image and venue may be null.
 */
package com.jalvolia.android.data

data class EventSchedule(
    val id: Int,
    val event_id: Int,
    val schedule_date: String,
    val title: String,
    val description: String?,
    val image: String?,
    val start_time: String?,
    val end_time: String?,
    val venue: String?,
    val created_at: String,
    val updated_at: String
)

/*
 * Describes one image tied to an event by event_id, with an integer sort_order and an optional
 * title and description.
 */
package com.jalvolia.android.data

data class EventImage(
    val id: Int,
    val event_id: Int,
    val image: String,
    val title: String?,
    val description: String?,
    val sort_order: Int,
    val created_at: String,
    val updated_at: String
)

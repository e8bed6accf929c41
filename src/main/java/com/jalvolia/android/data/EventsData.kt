/*
 * Groups three Event lists. Through @SerializedName, Gson maps the keys current_events,
 * upcoming_events and featured_events onto the camelCase properties.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class EventsData(
    @SerializedName("current_events") val currentEvents: List<Event>,
    @SerializedName("upcoming_events") val upcomingEvents: List<Event>,
    @SerializedName("featured_events") val featuredEvents: List<Event>
)

/*
 * Pairs one LiveStream with a nullable upcoming_event; serializing it needs Event to be
 * Serializable when set.
 */
package com.jalvolia.android.models

import com.jalvolia.android.data.Event
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LiveStreamDetailResponse(
    val livestream: LiveStream,
    @SerializedName("upcoming_event")
    val upcomingEvent: Event?
) : Serializable

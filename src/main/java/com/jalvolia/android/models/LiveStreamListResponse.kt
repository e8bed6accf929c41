/*
 * Gson model holding LiveStream entries in three lists read from the live_streams,
 * upcoming_streams and past_streams keys; Serializable for Java serialization.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LiveStreamListResponse(
    @SerializedName("live_streams")
    val liveStreams: List<LiveStream>,
    @SerializedName("upcoming_streams")
    val upcomingStreams: List<LiveStream>,
    @SerializedName("past_streams")
    val pastStreams: List<LiveStream>
) : Serializable

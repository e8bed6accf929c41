/*
 * Gson model of one stream; Serializable, so instances can be written with Java serialization.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The Kotlin name streamUrl reads the JSON key video_url; description, slug, thumbnail, startsAt
 * and endsAt are nullable, and the times stay unparsed strings.
 */
data class LiveStream(
    val id: Int,
    val title: String,
    val description: String?,
    @SerializedName("video_url")
    val streamUrl: String,
    val slug: String?,
    val thumbnail: String?,
    val type: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("stream_type")
    val streamType: String,
    @SerializedName("starts_at")
    val startsAt: String?,
    @SerializedName("ends_at")
    val endsAt: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Serializable

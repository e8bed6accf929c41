/*
 * Describes one gallery for Gson, with SerializedName mapping snake_case keys such as cover_image
 * to properties; description and coverImage may be null.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class GalleryDetail (
    val id: Int,
    val name: String,
    val description: String?,
    val status: String,
    @SerializedName("cover_image")
    val coverImage: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    val slug: String,
    val items: List<GalleryItem>
)

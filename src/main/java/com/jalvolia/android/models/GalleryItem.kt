/*
 * Describes one gallery image for Gson, with isWallpaper read as an Int rather than a Boolean and
 * description allowed to be null.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class GalleryItem(
    val id: Int,
    val name: String,
    val description: String?,
    @SerializedName("is_wallpaper")
    val isWallpaper: Int,
    val image: String,
    @SerializedName("gallery_id")
    val galleryId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)

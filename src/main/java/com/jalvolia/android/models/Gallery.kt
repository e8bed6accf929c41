/*
 * Describes one gallery with nullable description and cover image; cover_image maps to coverImage.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class Gallery(
    val id: Int,
    val name: String,
    val description: String?,
    @SerializedName("cover_image")
    val coverImage: String?,
    val slug: String
)

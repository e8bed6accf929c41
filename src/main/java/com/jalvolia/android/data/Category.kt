/*
 * Holds a category's id, name and slug, with an optional description and banner image.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String? = null,
    @SerializedName("banner_image")
    val bannerImage: String? = null
)

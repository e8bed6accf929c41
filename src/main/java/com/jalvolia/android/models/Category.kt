/*
 * Describes one category; mobile_name keeps its JSON key as the field name, while bannerImage
 * reads banner_image.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String? = null,
    val mobile_name: String? = null,
    val logo: String? = null,
    @SerializedName("banner_image")
    val bannerImage: String? = null
)

/*
 * Gson-mapped service record: annotated fields bind snake_case JSON keys, and nullable fields may
 * be missing or null.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class Service(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    @SerializedName("min_price") val minPrice: Int,
    @SerializedName("banner_image") val bannerImage: String?,
    @SerializedName("featured_image") val featuredImage: String?,
    @SerializedName("is_fast_track") val isFastTrack: Boolean,
    @SerializedName("is_donation") val isDonation: Boolean,
    val category: ServiceCategory?
)

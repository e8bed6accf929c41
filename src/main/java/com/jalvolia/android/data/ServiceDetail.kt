package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Full service detail, including its form fields and timings.
 */
data class ServiceDetail(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String? = null,
    @SerializedName("banner_image") val bannerImage: String? = null,
    @SerializedName("category_id") val categoryId: Int,
    val status: String,
    @SerializedName("min_price") val minPrice: Int? = null,
    val purchasable: String = "no",
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    val frequency: String? = null,
    @SerializedName("performance_duration_mins") val performanceDurationMins: Int? = null,
    @SerializedName("online_quota") val onlineQuota: Int? = null,
    @SerializedName("offline_quota") val offlineQuota: Int? = null,
    @SerializedName("is_quota_based") val isQuotaBased: Boolean = false,
    @SerializedName("is_online_only") val isOnlineOnly: Boolean = false,
    @SerializedName("max_count_per_booking") val maxCountPerBooking: Int? = null,
    @SerializedName("max_attendees") val maxAttendees: Int? = null,
    @SerializedName("is_fast_track") val isFastTrack: Boolean = false,
    @SerializedName("is_donation") val isDonation: Boolean = false,
    @SerializedName("is_featured") val isFeatured: Boolean = false,
    val fields: List<ServiceField>? = null,
    val timings: List<ServiceTiming>? = null,
    @SerializedName("banner_images") val bannerImages: List<BannerImage>? = null
)

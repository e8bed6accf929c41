/*
 * Describes one service record as read from JSON with Gson, where each SerializedName annotation
 * ties a snake_case key to its camelCase property, and properties without it use their own name as
 * the key. Only id, categoryId, name and slug have no default. Every other field is either
 * nullable or a Boolean flag that reads false when its key is absent.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Timestamps and specificDates stay as raw strings, left for callers to parse. bannerImage and
 * featuredImage are plain strings, while coverImage is a nested BannerImage object. Being a data
 * class, equality and copy cover all of these fields.
 */
data class Service(
    val id: Int,
    @SerializedName("category_id") val categoryId: Int,
    val name: String,
    val slug: String,
    val description: String? = null,
    val status: String? = null,
    val purchasable: String? = null,
    @SerializedName("min_price") val minPrice: Int? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("gallery_id") val galleryId: Int? = null,
    val frequency: String? = null,
    @SerializedName("performance_duration_mins") val performanceDurationMins: Int? = null,
    @SerializedName("online_quota") val onlineQuota: Int? = null,
    @SerializedName("offline_quota") val offlineQuota: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("is_schedule_created") val isScheduleCreated: Boolean = false,
    @SerializedName("is_quota_based") val isQuotaBased: Boolean = false,
    @SerializedName("processing_status") val processingStatus: String? = null,
    @SerializedName("processing_percentage") val processingPercentage: Int? = null,
    @SerializedName("specific_dates") val specificDates: List<String>? = null,
    @SerializedName("is_online_only") val isOnlineOnly: Boolean = false,
    @SerializedName("max_count_per_booking") val maxCountPerBooking: Int? = null,
    @SerializedName("max_attendees") val maxAttendees: Int? = null,
    @SerializedName("is_fast_track") val isFastTrack: Boolean = false,
    @SerializedName("is_donation") val isDonation: Boolean = false,
    @SerializedName("is_featured") val isFeatured: Boolean = false,
    val sort: Int? = null,
    @SerializedName("grace_period") val gracePeriod: Int? = null,
    @SerializedName("banner_image") val bannerImage: String? = null,
    @SerializedName("featured_image") val featuredImage: String? = null,
    @SerializedName("cover_image") val coverImage: BannerImage? = null
)

/*
 * Gson-mapped tenant record with branding and contact details: annotated fields bind snake_case
 * JSON keys, and only logo, navbarLogo and favicon are nullable.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class Tenant(
    val id: Int,
    val name: String,
    val domain: String,
    val logo: String?,
    @SerializedName("navbar_logo") val navbarLogo: String?,
    val favicon: String?,
    val address: String,
    @SerializedName("contact_email") val contactEmail: String,
    @SerializedName("contact_phone") val contactPhone: String,
    @SerializedName("footer_text") val footerText: String,
    @SerializedName("copyright_text") val copyrightText: String,
    @SerializedName("main_background_image") val mainBackgroundImage: String,
    @SerializedName("carousel_background_image") val carouselBackgroundImage: String,
    @SerializedName("color_1") val color1: String,
    @SerializedName("color_2") val color2: String,
    @SerializedName("color_3") val color3: String
)

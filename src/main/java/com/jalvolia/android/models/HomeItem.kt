/*
 * Holds one entry tagged by a HomeItemType; only id, type and title are required, and every other
 * property defaults to null.
 */
package com.jalvolia.android.models

data class HomeItem(
    val id: Int,
    val type: HomeItemType,
    val title: String,
    val subtitle: String? = null,
    val description: String? = null,
    val slug: String? = null,
    val imageUrl: String? = null,
    val deepLink: String? = null,
    val price: Int? = null,
    val startDate: String? = null,
    val endDate: String? = null
)

/*
 * Response envelope pairing a success flag with a list of categories.
 */
package com.jalvolia.android.data

data class CategoryResponse(
    val success: Boolean,
    val data: List<Category>
)

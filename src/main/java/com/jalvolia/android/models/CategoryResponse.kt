/*
 * Wraps a list of categories and an optional message.
 */
package com.jalvolia.android.models

data class CategoryResponse(
    val message: String? = null,
    val data: List<Category>
)

/*
 * Response envelope pairing a success flag with one category and its services.
 */
package com.jalvolia.android.data

data class CategoryServicesResponse(
    val success: Boolean,
    val data: CategoryServices
)

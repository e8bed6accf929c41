/*
 * Holds a success flag and one ServiceDetail read from a response body.
 */
package com.jalvolia.android.data

data class ServiceDetailResponse(
    val success: Boolean,
    val data: ServiceDetail
)

/*
 * Wraps a list of Country records under a single data field.
 */
package com.jalvolia.android.data

data class CountryResponse(
    val data: List<Country>
)

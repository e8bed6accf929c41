/*
 * Pairs a numeric city id with its name as a value type.
 */
package com.jalvolia.android.data

data class City(
    val citiesId: Int,
    val citiesName: String
)

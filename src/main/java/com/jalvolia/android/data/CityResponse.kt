/*
 * Wraps a list of City records under a single data field.
 */
package com.jalvolia.android.data

data class CityResponse(val data : List<City>)

/*
 * Carries one list of month strings, the only field of this response type.
 */
package com.jalvolia.android.data.booking

data class AvailableMonthsResponse(val months: List<String>)

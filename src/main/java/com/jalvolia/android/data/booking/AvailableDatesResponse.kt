/*
 * Carries one list of date strings, the only field of this response type.
 */
package com.jalvolia.android.data.booking

data class AvailableDatesResponse(val dates: List<String>)

/*
 * Wraps a list of State entries under the key data.
 */
package com.jalvolia.android.data

data class StateResponse(val data : List<State>)

/*
 * Holds a country identified only by its name, with no id.
 */
package com.jalvolia.android.data

data class Country (val countriesName: String)

/*
 * Holds booking contact details as mutable strings, each defaulting to empty so an instance can
 * start blank.
 */
package com.jalvolia.android.data.booking

data class ContactInfo(
    var firstname: String = "",
    var lastname: String = "",
    var email: String = "",
    var mobile: String = "",
    var address1: String = "",
    var address2: String = "",
    var pincode: String = "",
    var country: String = ""
)

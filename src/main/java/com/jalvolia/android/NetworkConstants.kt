/*
 * Central values for building requests. The base URL and tenant are read from BuildConfig on every
 * access, and the rest are header names with their fixed values.
 */
package com.jalvolia.android

object NetworkConstants {
    val BASE_URL get() = BuildConfig.API_BASE_URL
    val TENANT_VALUE get() = BuildConfig.TENANT_VALUE
    
    // Headers
    const val X_TENANT_HEADER = "X-Tenant"
    const val AUTHORIZATION = "Authorization"
    const val ACCEPT = "Accept"
    
    // Values
    const val ACCEPT_VALUE = "application/json"
    const val AUTHORIZATION_PREFIX = "Bearer "
    const val JSON_MEDIA_TYPE = "application/json; charset=utf-8"
}

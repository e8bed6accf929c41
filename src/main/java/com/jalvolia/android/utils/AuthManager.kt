/*
 * Keeps the login token and an optional user email and name in one private SharedPreferences file.
 * Every accessor opens that same file by name, so values written by saveAuthToken are visible to
 * the getters. clearAuth empties the file. Login state depends only on whether a token is stored.
 */
package com.jalvolia.android.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Utility object for managing authentication state and storing credentials.
 * Uses SharedPreferences with MODE_PRIVATE for storage of auth tokens.
 */
object AuthManager {
    private const val PREFS_NAME = "auth_prefs"

    private const val KEY_AUTH_TOKEN = "auth_token"

    private const val KEY_USER_EMAIL = "user_email"

    private const val KEY_USER_NAME = "user_name"

    private fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A null email or name leaves any earlier stored value in place, so an old email can remain
     * alongside a new token. apply() updates the in-memory prefs at once and writes to disk in the
     * background.
     */
    fun saveAuthToken(context: Context, token: String, email: String? = null, name: String? = null) {
        with(getSharedPrefs(context).edit()) {
            putString(KEY_AUTH_TOKEN, token)
            email?.let { putString(KEY_USER_EMAIL, it) }
            name?.let { putString(KEY_USER_NAME, it) }
            apply()
        }
    }

    fun getAuthToken(context: Context): String? = getSharedPrefs(context).getString(KEY_AUTH_TOKEN, null)

    /**
     * An empty token string still counts as logged in; only a missing token gives false.
     */
    fun isLoggedIn(context: Context): Boolean = getAuthToken(context) != null

    fun getUserEmail(context: Context): String? = getSharedPrefs(context).getString(KEY_USER_EMAIL, null)

    fun getUserName(context: Context): String? = getSharedPrefs(context).getString(KEY_USER_NAME, null)

    fun clearAuth(context: Context) {
        with(getSharedPrefs(context).edit()) {
            // clear() removes every key in this preferences file, not only the three defined
            // above.
            clear()
            apply()
        }
    }

}

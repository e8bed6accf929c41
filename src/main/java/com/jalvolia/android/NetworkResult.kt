/*
 * Wraps the outcome of a call as either data on success, an error code with an optional error
 * body, or a caught exception.
 */
package com.jalvolia.android

sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    data class Error(
        val code: Int,
        val errorResponse: ErrorResponse? = null,
    ) : NetworkResult<Nothing>()
    data class Exception(val e: java.lang.Exception) : NetworkResult<Nothing>()
}

/*
 * Content-type function that ignores its item and always returns null.
 */
package com.jalvolia.android.modules.booking

internal object MonthGridDefaultContentType : Function1<Any, Nothing?> {
    override operator fun invoke(it: Any): Nothing? = null
}

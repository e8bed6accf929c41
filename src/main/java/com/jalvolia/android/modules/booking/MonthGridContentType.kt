/*
 * Maps a grid index to its month item, then to its content type.
 */
package com.jalvolia.android.modules.booking

internal class MonthGridContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}

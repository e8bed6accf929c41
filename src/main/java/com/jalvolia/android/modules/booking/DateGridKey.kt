/*
 * Maps a grid index to its item, then to that item's key.
 */
package com.jalvolia.android.modules.booking

internal class DateGridKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items.get(index))
}

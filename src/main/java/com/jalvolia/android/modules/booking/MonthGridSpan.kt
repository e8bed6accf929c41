/*
 * Turns a span function over month strings into one over indices: it looks each index up in items
 * and passes that month on with the same scope.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class MonthGridSpan(
    private val span: (LazyGridItemSpanScope, @ParameterName(name = "month") String) -> GridItemSpan,
    private val items: List<String>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items.get(index))
}

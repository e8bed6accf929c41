package com.jalvolia.android.modules.booking

internal class DateSelectionScreenDateSelectionScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure5x20x15x14x13x4(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}

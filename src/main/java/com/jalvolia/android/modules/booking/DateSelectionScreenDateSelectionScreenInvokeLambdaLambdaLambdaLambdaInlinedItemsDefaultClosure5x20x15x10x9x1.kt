package com.jalvolia.android.modules.booking

internal object DateSelectionScreenDateSelectionScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure5x20x15x10x9x1 : Function1<Any, Nothing?> {
    override operator fun invoke(it: Any): Nothing? = null
}

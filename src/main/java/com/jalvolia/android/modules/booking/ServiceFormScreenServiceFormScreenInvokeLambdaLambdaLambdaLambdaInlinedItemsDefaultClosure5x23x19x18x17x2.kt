package com.jalvolia.android.modules.booking

class ServiceFormScreenServiceFormScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure5x23x19x18x17x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}

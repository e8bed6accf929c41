package com.jalvolia.android.modules.booking

class ServiceFormScreenServiceFormScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure5x23x19x18x17x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}

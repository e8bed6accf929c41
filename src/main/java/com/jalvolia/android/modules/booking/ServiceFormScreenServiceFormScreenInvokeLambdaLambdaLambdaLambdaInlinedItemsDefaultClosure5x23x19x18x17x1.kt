package com.jalvolia.android.modules.booking

object ServiceFormScreenServiceFormScreenInvokeLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure5x23x19x18x17x1 : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}

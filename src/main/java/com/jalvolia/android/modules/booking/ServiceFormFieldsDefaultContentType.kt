/*
 * Content-type function that ignores its item and always returns null.
 */
package com.jalvolia.android.modules.booking

object ServiceFormFieldsDefaultContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}

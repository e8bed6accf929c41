// STAND-IN for the Razorpay Android SDK (com.razorpay:checkout), which is not served here.
// Only the members the app calls. It is a billing stand-in: opening the checkout never takes a payment,
// it always answers "not paid" through the activity's PaymentResultWithDataListener.onPaymentError.
// Nothing here reports success; only a test's own call to onPaymentSuccess does.
package com.razorpay

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class Checkout {
    /**
     * The key is ignored here, unlike the SDK, which uses it.
     */
    fun setKeyID(keyId: String) {
    }

    fun open(activity: Activity, options: JSONObject) {
        (activity as PaymentResultWithDataListener).onPaymentError(
            PAYMENT_CANCELED,
            "Payment not completed (Razorpay stand-in: no payment is made for order ${options.optString("order_id")})",
            null
        )
    }

    companion object {
        private const val PAYMENT_CANCELED = 0

        @JvmStatic
        fun preload(context: Context) {
        }
    }
}

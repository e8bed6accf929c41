// STAND-IN for the Razorpay Android SDK's result listener (see Checkout.kt).
package com.razorpay

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String, data: PaymentData)
    fun onPaymentError(code: Int, description: String?, data: PaymentData?)
}

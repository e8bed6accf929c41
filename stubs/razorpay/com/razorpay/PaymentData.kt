// STAND-IN for the Razorpay Android SDK's PaymentData (see Checkout.kt). Tests build one to report a payment.
package com.razorpay

class PaymentData {
    var orderId: String? = null
    var paymentId: String? = null
    var signature: String? = null
}

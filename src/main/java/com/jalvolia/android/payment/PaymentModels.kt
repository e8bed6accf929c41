/*
 * Payment API shapes: the create response wraps an order whose id and amount open the checkout,
 * and the verify request returns the checkout's three values.
 */
package com.jalvolia.android.payment

data class PaymentCreateResponse(
    val payment: RazorpayOrderData
)

data class RazorpayOrderData(
    val id: String,
    val amount: Int,
    val currency: String? = null,
    val receipt: String? = null,
    val status: String? = null
)

data class PaymentVerifyRequest(
    val razorpay_order_id: String,
    val razorpay_payment_id: String,
    val razorpay_signature: String
)

data class PaymentVerifyResponse(
    val status: String,
    val message: String? = null
)

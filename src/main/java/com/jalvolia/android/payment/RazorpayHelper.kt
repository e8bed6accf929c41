/*
 * A helper object with no state of its own. createPaymentRequest builds the body sent to the
 * backend, and the RazorpayOrderData the backend returns is what startPayment opens the checkout
 * for.
 */
package com.jalvolia.android.payment

import android.app.Activity
import android.util.Log
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.utils.Constants
import com.razorpay.Checkout
import org.json.JSONObject

/**
 * Razorpay checkout: preloading, the /payments/create body and opening the checkout for an order.
 */
object RazorpayHelper {

    fun initialize() {
        Checkout.preload(Constants.APPLICATION_CONTEXT)
    }

    // Body of POST /payments/create; the amount (rupees) only counts for "optional" services
    fun createPaymentRequest(bookingData: BookingData): Map<String, Any> {
        return mapOf(
            "service_id" to bookingData.serviceId,
            "service_slug" to bookingData.serviceSlug,
            "booking_count" to bookingData.bookingCount,
            "amount" to (bookingData.editedAmount ?: (bookingData.minPrice * bookingData.bookingCount))
        )
    }

    // The answer comes back through the activity's PaymentResultWithDataListener
    fun startPayment(activity: Activity, order: RazorpayOrderData, bookingData: BookingData) {
        val checkout = Checkout()
        checkout.setKeyID(Constants.RAZORPAY_KEY)

        try {
            val options = JSONObject()
            options.put("name", bookingData.serviceName)
            options.put("description", if (bookingData.isDonation) "Donation" else "Booking")
            options.put("order_id", order.id)
            // The order's amount is passed on unchanged from the server, not recomputed from the
            // booking; when the order has no currency, INR is used.
            options.put("amount", order.amount)
            options.put("currency", order.currency ?: "INR")
            options.put("theme.color", Constants.RAZORPAY_THEME_COLOR)

            val prefill = JSONObject()
            prefill.put("email", bookingData.contactInfo.email)
            prefill.put("contact", bookingData.contactInfo.mobile)
            options.put("prefill", prefill)

            Log.d("RazorpayHelper", "Opening checkout for order ${order.id}")
            checkout.open(activity, options)
        } catch (e: Exception) {
            // A failure while building the options or opening the checkout is only logged, so the
            // caller gets no signal.
            Log.e("RazorpayHelper", "Error in starting Razorpay Checkout", e)
        }
    }
}

/*
 * Checks the My Orders list and an order's detail screen against orders booked directly over HTTP,
 * plus the empty and not-found states. StandIn starts a fresh API server and stores the seeded
 * user's token before the Compose rule launches MainActivity, so each test begins signed in with
 * no orders. bookGaneshPooja makes a paid booking as that user, openMyOrders reaches the list
 * through the side menu, and the tests then wait on texts that appear only once the network has
 * answered.
 */
package com.jalvolia.android.orders

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.jalvolia.android.MainActivity
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.data.booking.BookingRequest
import com.jalvolia.android.data.booking.ContactInfo
import com.jalvolia.android.payment.PaymentVerifyRequest
import com.jalvolia.android.payment.RazorpayHelper
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.showAppNavigation
import com.jalvolia.android.support.waitForText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * StandIn keeps the login token and sends it on every call(), so orders booked here belong to
     * the user the app is signed in as.
     */
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The order matters: the server runs and the token is saved before the activity starts, and
     * the activity closes before the server stops.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Books Ganesh Pooja over HTTP as the booking flow does: a slot of next month, /payments/create,
     * the signature Razorpay would give, /payments/verify, /services/{slug}/book. Returns the slot date and payment id.
     */
    private fun bookGaneshPooja(count: Int, gotra: String): Pair<String, String> {
        val slug = "ganesh-pooja"
        val service = standIn.call("GET", "/services/$slug").second["data"].asJsonObject
        // Index 1 takes the second month that has free dates, and the call throws if fewer than
        // two months are listed.
        val month = standIn.call("GET", "/services/$slug/available-months").second["months"].asJsonArray[1].asString
        val date = standIn.call("GET", "/services/$slug/available-dates?month=$month").second["dates"].asJsonArray[0].asString
        val slot = standIn.call("GET", "/services/$slug/available-slots?date=$date").second["slots"].asJsonArray[0].asJsonObject
        val booking = BookingData(service["id"].asInt, slug, "Ganesh Pooja", minPrice = service["min_price"].asInt,
            selectedDate = date, selectedSlotId = slot["id"].asInt, bookingCount = count, formData = mutableMapOf("gotra" to gotra),
            contactInfo = ContactInfo("Ravi", "Kumar", "devotee@example.com", "9876543210", "12 Temple Street", "", "560001", "India"))
        val orderId = standIn.call("POST", "/payments/create", RazorpayHelper.createPaymentRequest(booking))
            .second["payment"].asJsonObject["id"].asString
        val paymentId = "pay_" + orderId.removePrefix("order_")
        val signature = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(standIn.server.KEY_SECRET.toByteArray(), "HmacSHA256"))
            // %02x keeps leading zeros, so every byte gives two hex digits, as the server's own
            // check expects.
            doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
        }
        // Verification must come first, because booking is refused for a payment id that was not
        // verified.
        assertEquals(200, standIn.call("POST", "/payments/verify", PaymentVerifyRequest(orderId, paymentId, signature)).first)
        // The amount is min_price times count, so two bookings charge twice the service's minimum
        // price.
        val request = BookingRequest(booking.selectedSlotId, date, count, booking.formData, paymentId,
            booking.minPrice * count, booking.contactInfo)
        assertEquals(200, standIn.call("POST", "/services/$slug/book", request).first)
        return date to paymentId
    }

    private fun openMyOrders() {
        compose.waitForText("Home")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("My Orders").performClick()
    }

    @Test
    fun myOrdersListsTheBookedOrder() {
        val (date, _) = bookGaneshPooja(2, "Kashyapa")
        openMyOrders()
        compose.waitForText("Order #ORD-")
        // Turns the ISO slot date into the dd MMM yyyy form of the list row, using the default
        // locale's month abbreviations.
        val day = LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd MMM yyyy"))
        listOf("Ganesh Pooja", "$day  •  6:00 AM - 7:00 AM", "₹1,000", "Confirmed")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    fun orderOpensItsDetail() {
        val (_, paymentId) = bookGaneshPooja(2, "Kashyapa")
        openMyOrders()
        compose.waitForText("Order #ORD-")
        // onNodeWithText needs exactly one match, so this click also fails if more than one order
        // row is shown.
        compose.onNodeWithText("Order #ORD-", substring = true).performClick()
        compose.waitForText("Contact Details")
        // These are exact-text matches, and the expected address has no part for the empty
        // address2.
        listOf("Ganesh Pooja", "6:00 AM - 7:00 AM", "2", "Ravi Kumar", "devotee@example.com", "12 Temple Street, 560001, India",
            "Kashyapa", "₹1,000", paymentId, "Confirmed")
            .forEach { compose.onNodeWithText(it).performScrollTo().assertExists() }
    }

    @Test
    fun noOrdersShowsTheEmptyState() {
        openMyOrders()
        compose.waitForText("You have no orders yet")
    }

    @Test
    fun unknownOrderIdShowsNotFound() {
        val nav = compose.showAppNavigation()
        // Navigation must run on the UI thread. Id 999 belongs to no order, since this test books
        // none, and no screen links to a raw id, hence showAppNavigation.
        compose.runOnUiThread { nav.navigate("order_detail/999") }
        compose.waitForText("Order not found")
    }
}

/*
 * Drives the booking and donation flows end to end through MainActivity under Robolectric, with
 * StandIn as the outer rule. The helpers chain in the order the screens appear. startBooking
 * reaches the prefilled contact form, fillGaneshForm reaches date selection, pickDateAndSlot
 * reaches the payment summary, and payUnpaid opens checkout and dismisses its failure. reportPaid
 * then hands the activity a success callback: it reads the order ID from the PaymentScreen log and
 * signs it with HMAC-SHA256 using standIn.server.KEY_SECRET. Tests also set per-path delays on
 * standIn.server and query it through standIn.call to check what was actually booked.
 */
package com.jalvolia.android.booking

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.jalvolia.android.MainActivity
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.modules.booking.DateSelectionScreen
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.USER_EMAIL
import com.jalvolia.android.support.waitForText
import com.razorpay.PaymentData
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Signed in, so the booking screens can load a profile; waitForContactForm relies on its email
     * and country appearing.
     */
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * onNodeWithText requires exactly one node with this text, so every label passed here must be
     * unique on screen; scrolling first brings nodes below the fold into view before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Home -> service detail -> Book now / Donate now, until the contact form is prefilled. */
    private fun startBooking(service: String, button: String) {
        compose.waitForText("Featured Services")
        click(service)
        compose.waitForText(button)
        click(button)
        waitForContactForm()
    }

    /** The profile, the countries and the service's form load apart; Next wants a country and the loaded form. */
    private fun waitForContactForm() {
        compose.waitForText("devotee@example.com")
        compose.waitForText("India")
        // The submit button carries either label depending on the service. Either label counts,
        // but only once enabled, which happens after the country and the service's form are in.
        // The wait throws after 10 s and fails the test.
        compose.waitUntil(10_000) {
            compose.onAllNodes((hasText("Next") or hasText("Submit & Proceed to Payment")) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun fillGaneshForm() {
        compose.waitForText("gotra*")
        // The asterisk marks the field as required; requiredContactAndServiceFieldsAreChecked
        // shows that submitting without it is refused.
        compose.onNodeWithText("gotra*").performScrollTo().performTextInput("Kashyapa")
        click("nakshatra")
        // Bharani is an option of the nakshatra dropdown just opened, so it is clicked without
        // scrolling.
        compose.onNodeWithText("Bharani").performClick()
        click("Submit & Proceed to Payment")
        // Ganesh Pooja goes on to date selection, whereas Annadanam's donation skips it (see
        // donate501Unpaid).
        compose.waitForText("Select Date & Time")
    }

    /**
     * hasText without substring compares the whole text, so day 1 does not match 10, 21 or 31.
     * Requiring a click action and the enabled state rules out headers and disabled dates. The
     * matcher is returned so the caller can click the node it waited for.
     */
    private fun waitForDay(day: Int) = (hasText("$day") and hasClickAction() and isEnabled()).also { enabledDay ->
        compose.waitUntil(10_000) { compose.onAllNodes(enabledDay).fetchSemanticsNodes().isNotEmpty() }
    }

    /** This month's dates shown, then the first date of next month (Ganesh Pooja runs daily), its first slot, Next. */
    private fun pickDateAndSlot() {
        // Waiting for the month's last day (for example 30 in a 30-day month) proves the current
        // month's grid has finished loading before paging on.
        waitForDay(YearMonth.now().lengthOfMonth())
        compose.onNodeWithContentDescription("Next month").performClick()
        compose.onNode(waitForDay(1)).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Available").fetchSemanticsNodes().isNotEmpty() }
        // Next stays disabled until a slot is chosen.
        compose.onNodeWithText("Next").assertIsNotEnabled()
        // onFirst takes the earliest listed slot when several are available.
        compose.onAllNodesWithText("Available").onFirst().performScrollTo().performClick()
        click("Next")
    }

    /** Annadanam's ₹501 donation up to the checkout stand-in, which answers unpaid. */
    private fun donate501Unpaid() {
        startBooking("Annadanam", "Donate Now")
        click("Submit & Proceed to Payment")
        compose.waitForText("Donation Summary")
        // The prefilled amount is replaced rather than appended to, so the field holds exactly 501
        // and the pay button reads Pay ₹501.
        compose.onNodeWithText("Amount (₹)").performTextReplacement("501")
        click("Proceed to Pay")
        payUnpaid("Pay ₹501")
    }

    /** Pay opens the checkout stand-in, which answers unpaid: the failure dialog shows. */
    private fun payUnpaid(label: String) {
        compose.waitForText(label)
        click(label)
        compose.waitForText("Payment Failed")
        // Dismissing the dialog leaves the payment screen ready for reportPaid's success callback.
        compose.onNodeWithText("OK").performClick()
    }

    /** What Razorpay's SDK reports after a real payment, signed as its server would. */
    private fun reportPaid(signature: String? = null) {
        // The order ID comes from the last PaymentScreen log line matching the pattern, which is
        // the most recent checkout. last() throws if nothing was logged, so a checkout must have
        // been opened first.
        val orderId = ShadowLog.getLogsForTag("PaymentScreen")
            .mapNotNull { Regex("order ID: (order_\\w+)").find(it.msg) }.last().groupValues[1]
        // Razorpay's signature scheme: HMAC-SHA256 over "orderId|pay_test1" keyed with the
        // server's secret, written as lowercase hex with two digits per byte, 64 characters in
        // all.
        val sign = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(standIn.server.KEY_SECRET.toByteArray(), "HmacSHA256"))
            doFinal("$orderId|pay_test1".toByteArray()).joinToString("") { "%02x".format(it) }
        }
        // A given signature replaces the computed one, which lets a test report a payment that
        // fails verification.
        val data = PaymentData().apply { this.orderId = orderId; paymentId = "pay_test1"; this.signature = signature ?: sign }
        // onPaymentSuccess is the activity's callback for the SDK and is invoked on the UI thread,
        // as the SDK would invoke it.
        compose.runOnUiThread { compose.activity.onPaymentSuccess("pay_test1", data) }
    }

    @Test
    fun contactDetailsArePrefilledFromTheProfileWithTheServiceForm() {
        startBooking("Ganesh Pooja", "Book Now")
        listOf("Ravi", "Kumar", "9876543210", "12 Temple Street", "560001", "India")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // typed as a user types it: the space between words stays
        compose.onNodeWithText("Address Line 2").performScrollTo().performTextInput("Near ")
        // performTextInput inserts at the cursor, so this appends to the "Near " typed above.
        compose.onNodeWithText("Address Line 2").performTextInput("East Gate")
        compose.onNodeWithText("Near East Gate").assertExists()
        fillGaneshForm()
    }

    @Test
    fun dateAndSlotLeadToThePaymentSummaryAndBackStepsReturn() {
        startBooking("Ganesh Pooja", "Book Now")
        fillGaneshForm()
        pickDateAndSlot()
        compose.waitForText("Pay ₹500")
        compose.onNodeWithText("Booking Summary").assertExists()
        compose.onNodeWithText("Number of bookings").assertExists()
        // More than one Back button is in the tree while screens are stacked; onLast takes the
        // last of them.
        compose.onAllNodesWithContentDescription("Back").onLast().performClick()
        compose.waitForText("Select Date & Time")
        // A second Back, from date selection, returns to the contact form.
        compose.onAllNodesWithContentDescription("Back").onLast().performClick()
        compose.waitForText("Please enter your contact details")
    }

    @Test
    fun paidBookingIsVerifiedBookedConfirmedAndListedInMyOrders() {
        startBooking("Ganesh Pooja", "Book Now")
        fillGaneshForm()
        pickDateAndSlot()
        // The unpaid checkout logs the order ID that reportPaid then signs.
        payUnpaid("Pay ₹500")
        reportPaid()
        compose.waitForText("Booking Confirmed")
        // #1 is the booking number and pay_test1 the payment ID reported above.
        compose.onNodeWithText("#1").assertExists()
        compose.onNodeWithText("pay_test1").assertExists()
        click("Done")
        // Done lands on the orders list, where one node must carry both the ORD- order number and
        // the service name.
        compose.waitForText("Order #ORD-")
        compose.onNode(hasText("Order #ORD-", substring = true) and hasText("Ganesh Pooja")).assertExists()
    }

    @Test
    fun donationSkipsDateAndSlotAndPaysTheEnteredAmount() {
        donate501Unpaid()
        reportPaid()
        compose.waitForText("Donation Confirmed")
        // ₹501 is the amount typed on the summary, not a service price.
        compose.onNodeWithText("₹501").assertExists()
        // back from the confirmation leaves the flow; it does not offer the payment again
        compose.onAllNodesWithContentDescription("Back").onLast().performClick()
        // waitUntil without a timeout uses the rule's default of one second.
        compose.waitUntil { compose.onAllNodesWithText("Donation Confirmed").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Donation Summary").assertDoesNotExist()
    }

    @Test
    fun savedCountryStaysWhenTheProfileAnswersBeforeTheCountries() {
        // Saves United States on the profile before the booking screen asks for it.
        standIn.call("PUT", "/user", mapOf("name" to "Ravi Kumar", "email" to USER_EMAIL, "mobile" to "9876543210", "country" to "United States"))
        // Delaying the country list by 1000 ms makes the profile answer first. The form must then
        // keep the saved country when the list arrives, rather than fall back to India.
        standIn.server.delays["/locations/countries"] = 1_000
        compose.waitForText("Featured Services")
        click("Ganesh Pooja")
        compose.waitForText("Book Now")
        click("Book Now")
        compose.waitForText("United States")
        compose.onNodeWithText("India").assertDoesNotExist()
    }

    @Test
    fun aBookingAnsweredAfterTheProcessingTimeoutNoLongerMovesTheFlow() {
        donate501Unpaid()
        // Set after the donation reached checkout, so only the booking call made for the reported
        // payment answers 2 s late.
        standIn.server.delays["/services/annadanam/book"] = 2_000
        reportPaid()
        compose.waitForText("Processing your donation")
        // 61 s on the compose clock takes the processing screen past its timeout while the booking
        // request is still pending in real time.
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForText("Please enter your contact details")
        // The server does record the order, so the app really receives a booking that answers
        // late.
        compose.waitUntil(10_000) { standIn.call("GET", "/orders").second["orders"].asJsonArray.size() == 1 }
        Thread.sleep(500) // the late answer reaches the app
        // Lets recomposition settle after the late answer; the confirmation must still not appear
        // and the flow stays on contact details.
        compose.waitForIdle()
        compose.onNodeWithText("Donation Confirmed").assertDoesNotExist()
        compose.onNodeWithText("Please enter your contact details").assertExists()
    }

    @Test
    fun requiredContactAndServiceFieldsAreChecked() {
        startBooking("Ganesh Pooja", "Book Now")
        compose.waitForText("gotra*")
        // Clears the prefilled first name. The field's label then becomes its only text, which is
        // how First Name* finds it below.
        compose.onNodeWithText("Ravi").performTextClearance()
        click("Submit & Proceed to Payment")
        compose.waitForText("First name is required")
        compose.onNodeWithText("First Name*").performTextInput("Ravi")
        click("Submit & Proceed to Payment")
        // With the contact details valid again, validation moves on to the service's required
        // gotra field.
        compose.waitForText("gotra is required")
        compose.onNodeWithText("Select Date & Time").assertDoesNotExist()
    }

    @Test
    fun donationAmountMustBeAboveZeroAndBelowOneLakh() {
        startBooking("Annadanam", "Donate Now")
        click("Submit & Proceed to Payment")
        compose.waitForText("Donation Summary")
        // 0 is below the ₹1 minimum, and the range message shows once Proceed to Pay is tried.
        compose.onNodeWithText("Amount (₹)").performTextReplacement("0")
        click("Proceed to Pay")
        compose.waitForText("Please enter a valid amount between ₹1 and ₹1,00,000")
        // 100000 is refused too, because the limit is strictly below one lakh. This message
        // appears without a click, and the button stays disabled while the amount is invalid.
        compose.onNodeWithText("Amount (₹)").performTextReplacement("100000")
        compose.waitForText("Amount must be less than ₹1,00,000")
        compose.onNodeWithText("Proceed to Pay").assertIsNotEnabled()
    }

    @Test
    fun fixedDonationRefusesABadSignatureAndBooksOnlyAVerifiedPayment() {
        // The Donations content description sits on more than one node; onLast takes the last of
        // them.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Donations").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Donations").onLast().performClick()
        compose.waitForText("Temple Fund")
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Support the temple."))).performTouchInput { swipeUp() } // the tab to its end
        // Index 1 is the second Donate Now on screen after the swipe.
        compose.onAllNodesWithText("Donate Now")[1].performClick()
        compose.waitForText("Service Details")
        // Several Donate Now labels match until the tab's cards leave the tree, and click needs
        // exactly one.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Donate Now").fetchSemanticsNodes().size == 1 }
        click("Donate Now")
        waitForContactForm()
        // Next leads straight to the pay button with the fixed amount of ₹1,001.
        click("Next")
        payUnpaid("Pay ₹1,001")
        // A signature that does not match the HMAC is reported, and the app shows Payment Failed
        // instead of booking.
        reportPaid(signature = "0badc0de")
        compose.waitForText("Payment Failed")
        // Booking directly with the same payment ID is refused with 422, which shows the rejected
        // signature left nothing verified on the server.
        val (status, body) = standIn.call("POST", "/services/temple-fund/book", mapOf(
            "booking_count" to 1, "payment_id" to "pay_test1", "payment_amount" to 1001, "form_data" to emptyMap<String, String>()))
        assertEquals(422, status)
        assertEquals("The payment was not found or has not been verified.", body["message"].asString)
        compose.onNodeWithText("OK").performClick()
        // Same order as before, now correctly signed.
        reportPaid()
        compose.waitForText("Donation Confirmed")
        val orders = standIn.call("GET", "/orders").second["orders"].asJsonArray
        // single() fails unless exactly one order exists, so the refused attempt booked nothing.
        // The total is the fixed 1001 as a two-decimal string.
        assertEquals("1001.00", orders.single().asJsonObject["total_amount"].asString)
    }

    @Test
    fun dateSelectionScreenShownOnItsOwnPicksAMonthThenADate() {
        var picked: String? = null
        compose.runOnUiThread {
            // setContent replaces MainActivity's UI with the date screen alone; its callback
            // receives the picked date as text.
            compose.activity.setContent {
                DateSelectionScreen(BookingData(serviceSlug = "ganesh-pooja", serviceName = "Ganesh Pooja"), { picked = it })
            }
        }
        // The first day of next month. Its month label and its dd MMM day label are formatted with
        // the default locale, matching the texts the screen is expected to show.
        val day = YearMonth.now().plusMonths(1).atDay(1)
        compose.waitForText(day.format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        click(day.format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        compose.waitForText(day.format(DateTimeFormatter.ofPattern("dd MMM")))
        click(day.format(DateTimeFormatter.ofPattern("dd MMM")))
        compose.onNodeWithText("Continue to Time Selection").performClick()
        // LocalDate.toString gives ISO yyyy-MM-dd, the form the callback must deliver.
        assertEquals(day.toString(), picked)
        // another month: the date picked in the first one no longer counts
        compose.onNodeWithContentDescription("Back").performClick()
        click(YearMonth.now().format(DateTimeFormatter.ofPattern("MMMM yyyy")))
        compose.waitForText("Select a date for")
        // No date is selected in this month, so Continue is disabled.
        compose.onNodeWithText("Continue to Time Selection").assertIsNotEnabled()
    }
}

/*
 * Robolectric flows through the login, registration, OTP verification, password reset and logout
 * screens, driven by label text. Each class wraps the compose rule in a StandIn rule, whose server
 * hands out the OTPs the tests type back. The helpers scroll to a node before acting on it so that
 * nodes below the fold can be reached.
 */
package com.jalvolia.android.auth

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.jalvolia.android.MainActivity
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.USER_EMAIL
import com.jalvolia.android.support.USER_PASSWORD
import com.jalvolia.android.support.waitForText
import com.jalvolia.android.utils.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * An address with no account yet, so registration can succeed; NEW_PASSWORD also serves as the
 * reset password.
 */
private const val NEW_EMAIL = "asha+temple@example.com"
private const val NEW_PASSWORD = "Asha@2024"

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val standIn = StandIn()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Before
    fun showLogin() = compose.waitForText("Welcome Back")

    /**
     * onNodeWithText matches the whole text exactly, so Password and Confirm Password are told
     * apart; a label must be unique on screen or the lookup fails.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun login(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        tap("Login")
    }

    /**
     * The main screen is detected by its Menu button, waiting up to 10 s.
     */
    private fun waitForMain() =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().isNotEmpty() }

    private fun pick(label: String, option: String) {
        // Waits until no indeterminate progress indicator remains, so any pending load has
        // finished before the field is tapped.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        tap(label)
        compose.onNodeWithText(option).performClick()
    }

    private fun register(email: String, confirmPassword: String = NEW_PASSWORD) {
        tap("Don't have an account? Register")
        type("Full Name", "Asha Rao")
        type("Email", email)
        type("Mobile Number", "9123456780")
        // The date is entered as a digit string through the picker's text-input mode, then
        // confirmed with OK.
        compose.onNodeWithContentDescription("Select Date").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNodeWithText("Date").performTextInput("01151990")
        compose.onNodeWithText("OK").performClick()
        tap("Gender")
        compose.onNodeWithText("Female").performClick()
        pick("Country", "India")
        pick("State", "Jammu & Kashmir")
        pick("City", "Srinagar")
        type("Password", NEW_PASSWORD)
        type("Confirm Password", confirmPassword)
        tap("Register")
    }

    @Test
    fun loginOpensMain() {
        login(USER_EMAIL, USER_PASSWORD)
        waitForMain()
        // After login the stored user name must match the account's, and no log line may contain
        // the password or the issued token.
        assertEquals("Ravi Kumar", AuthManager.getUserName(compose.activity))
        val token = AuthManager.getAuthToken(compose.activity)!!
        assertTrue(ShadowLog.getLogs().none { USER_PASSWORD in it.msg || token in it.msg })
    }

    @Test
    fun registrationVerifiedByOtpThenLogin() {
        register(NEW_EMAIL)
        compose.waitForText("Verify Your Email")
        // Types the code the StandIn server last issued for this address, since the test cannot
        // read an email.
        type("Verification Code", standIn.server.lastOtp(NEW_EMAIL)!!)
        tap("Verify")
        compose.waitForText("Registration Successful")
        tap("Continue to Login")
        login(NEW_EMAIL, NEW_PASSWORD)
        waitForMain()
    }

    @Test
    fun forgotAndResetPasswordThenOnlyTheNewOneWorks() {
        tap("Forgot Password?")
        type("Email", USER_EMAIL)
        tap("Send Code")
        compose.waitForText("Reset Password")
        type("Verification Code", standIn.server.lastOtp(USER_EMAIL)!!)
        type("New Password", NEW_PASSWORD)
        type("Confirm Password", NEW_PASSWORD)
        tap("Update Password")
        compose.waitForText("Welcome Back")

        // wrong (old) password: the server's refusal is shown
        login(USER_EMAIL, USER_PASSWORD)
        compose.waitForText("Invalid email or password.")
        // performTextInput appends, so the field is cleared before the new password is typed.
        compose.onNodeWithText("Password").performTextClearance()
        type("Password", NEW_PASSWORD)
        tap("Login")
        waitForMain()
    }

    @Test
    fun registrationRefusesPasswordMismatchAndTakenEmail() {
        register(USER_EMAIL, confirmPassword = "Other@2024")
        // The mismatch message appears first; once the confirmation is fixed, the next error comes
        // from USER_EMAIL already having an account.
        compose.waitForText("Passwords do not match")
        compose.onNodeWithText("Confirm Password").performTextClearance()
        type("Confirm Password", NEW_PASSWORD)
        tap("Register")
        compose.waitForText("The email has already been taken.")
    }

    @Test
    fun wrongOtpIsRefusedAndUnverifiedLoginGoesToVerification() {
        register(NEW_EMAIL)
        compose.waitForText("Verify Your Email")
        // Adds one modulo a million and pads to six digits, so the code always differs from the
        // real one: 123456 becomes 123457, and 999999 wraps to 000000.
        val wrongOtp = "%06d".format((standIn.server.lastOtp(NEW_EMAIL)!!.toInt() + 1) % 1_000_000)
        type("Verification Code", wrongOtp)
        tap("Verify")
        compose.waitForText("Invalid or expired OTP.")

        tap("Back to Login")
        login(NEW_EMAIL, NEW_PASSWORD)
        // An unverified account that logs in is sent back to verification for the same address,
        // and the latest code completes it.
        compose.waitForText("Enter the verification code sent to $NEW_EMAIL")
        type("Verification Code", standIn.server.lastOtp(NEW_EMAIL)!!)
        tap("Verify")
        compose.waitForText("Registration Successful")
    }
}

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun logoutReturnsToLoginAndTheAppThenStartsThere() {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Logout").performClick()
        compose.waitForText("Welcome Back")
        // Logout must clear the stored token, not only change screens.
        assertNull(AuthManager.getAuthToken(compose.activity))

        // Closing and relaunching the activity checks that the next start also lands on login.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText("Welcome Back") }
    }
}

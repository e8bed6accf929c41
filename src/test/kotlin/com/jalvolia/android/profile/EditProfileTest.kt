/*
 * Drives the Edit Profile form of MainActivity with the seeded user signed in and checks each
 * result on the API server as well as on screen. storedUser reads the profile back over GET /user
 * with the same token, so assertions see what the server kept. The tests cover a saved edit, an
 * edit refused before sending, a picture picked through an activity result, and account deletion.
 */
package com.jalvolia.android.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.jalvolia.android.BuildConfig
import com.jalvolia.android.MainActivity
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.USER_EMAIL
import com.jalvolia.android.support.USER_PASSWORD
import com.jalvolia.android.support.waitForText
import com.jalvolia.android.utils.AuthManager
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun openEditProfile() {
        compose.waitForText("Home")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Edit Profile").performClick()
        compose.waitForText("Save Changes")
    }

    // Nothing animates while the request runs, so the main looper is run here for its answer
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        // Each poll idles the looper before reading, and only the latest toast's text is compared.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast() == text
    }

    private fun storedUser() = standIn.call("GET", "/user").second["user"].asJsonObject

    @Test
    fun savedProfileComesBackOnTheNextVisit() {
        openEditProfile()
        // Fields are found by their current text, so this relies on the form already holding the
        // stored values.
        compose.onNodeWithText("Ravi Kumar").performTextReplacement("Ravi Shankar")
        compose.onNodeWithText("9876543210").performTextReplacement("9123400000")
        compose.onNodeWithText("12 Temple Street").performTextReplacement("7 Gopuram Road")
        compose.onNodeWithText("Save Changes").performScrollTo().performClick()
        waitForToast("Profile updated successfully.")

        // Leaving and reopening the screen shows whether the saved values come back, rather than
        // what was typed.
        compose.onNodeWithContentDescription("Back").performClick()
        openEditProfile()
        compose.waitForText("Ravi Shankar")
        compose.onNodeWithText("9123400000").assertExists()
        compose.onNodeWithText("7 Gopuram Road").assertExists()
        // City was never edited, so this shows that the save kept a field the form did not change.
        assertEquals("Bengaluru", storedUser()["city"].asString)
    }

    @Test
    fun invalidEditIsRefusedBeforeSaving() {
        openEditProfile()
        compose.onNodeWithText("Ravi Kumar").performTextReplacement("")
        compose.onNodeWithText(USER_EMAIL).performTextReplacement("devotee@")
        compose.onNodeWithText("Save Changes").performScrollTo().performClick()

        compose.onNodeWithText("Name is required").assertExists()
        compose.onNodeWithText("Please enter a valid email address").assertExists()
        // This is read without waiting: the toast is expected as soon as the click is handled,
        // with no network answer in between.
        assertEquals("Please fix the errors in the form", ShadowToast.getTextOfLatestToast())
        assertEquals("Ravi Kumar", storedUser()["name"].asString)
    }

    @Test
    fun pickedPictureIsUploadedAndShown() {
        openEditProfile()
        compose.onNodeWithContentDescription("No Profile Picture").assertExists()
        // Four arbitrary bytes are enough, because the comparison below is byte for byte.
        val picked = File(compose.activity.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

        compose.onNodeWithText("Change Picture").performClick()
        // Robolectric shows no picker, so the intent the app started is taken and answered with
        // RESULT_OK and the file's URI.
        val activity = shadowOf(compose.activity)
        val request = activity.peekNextStartedActivityForResult().intent
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Profile Picture").fetchSemanticsNodes().isNotEmpty()
        }
        val path = storedUser()["profile_picture"].asString
        // Stored files are served under /storage/ at the server root, so the API path suffix is
        // cut from the base URL.
        val stored = URL(BuildConfig.API_BASE_URL.removeSuffix("/api/mobile") + "/storage/" + path).readBytes()
        assertArrayEquals(picked.readBytes(), stored)
    }

    @Test
    fun deletedAccountNoLongerLogsIn() {
        openEditProfile()
        compose.onNodeWithText("Delete Account").performScrollTo().performClick()
        compose.onNodeWithText("Cancel").performClick()
        // Cancelling leaves the account in place: the stored token still reads the profile.
        assertEquals(200, standIn.call("GET", "/user").first)

        compose.onNodeWithText("Delete Account").performScrollTo().performClick()
        // Matching is exact by default, so this finds the dialog's Delete and not Delete Account.
        compose.onNodeWithText("Delete").performClick()
        compose.waitForText("Welcome Back")

        assertNull(AuthManager.getAuthToken(compose.activity))
        val login = standIn.call("POST", "/login", mapOf("email" to USER_EMAIL, "password" to USER_PASSWORD))
        // A 401 for the seeded credentials shows that the account itself is gone, not just the
        // token.
        assertEquals(401, login.first)
    }
}

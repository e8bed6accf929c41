/*
 * Robolectric tests of where MainActivity starts and of the offline dialog. StandIn is the outer
 * rule around the compose rule, so it is in place before the activity launches and is torn down
 * after the activity closes.
 */
package com.jalvolia.android.app

import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.jalvolia.android.MainActivity
import com.jalvolia.android.TempleApplication
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val standIn = StandIn()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun freshInstallStartsAtLogin() {
        assertTrue(compose.activity.application is TempleApplication)
        compose.waitForText("Welcome Back")
    }

    @Test
    fun offlineDialogShowsWhileTheNetworkIsGone() {
        compose.waitForText("Welcome Back")
        compose.onNodeWithText("No Internet Connection").assertDoesNotExist()
        val manager = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!

        // Calls onLost on every callback registered with the shadow ConnectivityManager, so any
        // default-network callback, such as the one NetworkConnectivityManager registers, sees the
        // drop.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        compose.waitForText("No Internet Connection")

        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        // waitUntil without a timeout uses the rule's default; the dialog must disappear once
        // onAvailable has run.
        compose.waitUntil { compose.onAllNodesWithText("No Internet Connection").fetchSemanticsNodes().isEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    /**
     * With signedIn = true the app is expected to skip login and open on the screen that shows
     * Home and a Menu button.
     */
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun storedTokenStartsAtMain() {
        compose.waitForText("Home")
        compose.onNodeWithContentDescription("Menu").assertExists()
    }
}

/*
 * Checks the Live Events screens in MainActivity. The drawer's Live Events entry opens the list,
 * an event opens its detail, and an image opens a pager viewer. An unknown slug navigated to
 * directly shows the server's error. openMahaShivaratri builds on openEvents, and list() gives the
 * scrollable container that the assertions page through.
 */
package com.jalvolia.android.events

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.jalvolia.android.MainActivity
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.showAppNavigation
import com.jalvolia.android.support.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * The first node offering scroll-to-node is the screen's list. performScrollToNode then
     * reaches items below the fold, and fails if nothing matches.
     */
    private fun list() = compose.onAllNodes(hasScrollToNodeAction()).onFirst()

    private fun openEvents() {
        compose.waitForText("Home")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Live Events").performClick()
        compose.waitForText("Current Events")
    }

    private fun openMahaShivaratri() {
        openEvents()
        // The event's name can appear on more than one card; onFirst opens the first.
        compose.onAllNodesWithText("Maha Shivaratri").onFirst().performClick()
        compose.waitForText("Night-long worship")
    }

    @Test
    fun liveEventsListsCurrentUpcomingAndFeatured() {
        openEvents()
        listOf("Maha Shivaratri", "Upcoming Events", "Ugadi", "Temple courtyard", "Featured Events")
            .forEach { list().performScrollToNode(hasText(it)) }
        // Navaratri must not be listed in any section.
        compose.onNodeWithText("Navaratri").assertDoesNotExist()
    }

    @Test
    fun eventDetailShowsVenueSchedulesAndImages() {
        openMahaShivaratri()
        listOf("Main Temple", "Schedule", "Rudrabhisheka", "Jagarane bhajans", "8:00 PM - 11:30 PM", "Images")
            .forEach { list().performScrollToNode(hasText(it, substring = true)) }
        list().performScrollToNode(hasContentDescription("Jagarane"))
    }

    @Test
    fun eventImageOpensTheViewerAtItAndPagesBack() {
        openMahaShivaratri()
        // The image is found by its content description.
        list().performScrollToNode(hasContentDescription("Jagarane"))
        compose.onNodeWithContentDescription("Jagarane").performClick()
        // The viewer opens on the tapped image, the second of two.
        compose.waitForText("2 / 2")
        // swipeRight pages back to the first image.
        compose.onNodeWithContentDescription("Event image 2").performTouchInput { swipeRight() }
        compose.waitForText("1 / 2")
    }

    @Test
    fun unknownEventShowsTheServersError() {
        // The returned controller takes route strings, and navigate is called on the UI thread.
        val nav = compose.showAppNavigation()
        compose.runOnUiThread { nav.navigate("event_detail/no-such-event") }
        compose.waitForText("Event not found.")
    }
}

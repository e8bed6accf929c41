/*
 * Checks the Live Streams screens. It covers how the streams sort into the Live, Upcoming and Past
 * tabs, and how the detail screen picks a player by stream type. It also covers the share intent,
 * the countdown and ended states, and that clearing LiveStreamViewModel's selection stops its
 * countdown. Players are Android views hosted inside Compose, so views() walks the window's view
 * tree and view<T>() picks the first view of a type, which finds the StyledPlayerView or WebView.
 * The first two tests go through the drawer, while the last drives a LiveStreamViewModel built on
 * the activity.
 */
package com.jalvolia.android.livestream

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.jalvolia.android.MainActivity
import com.jalvolia.android.models.LiveStream
import com.jalvolia.android.modules.livestream.LiveStreamViewModel
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.waitForText
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun openLiveStreams() {
        compose.waitForText("Home")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Live Streams").performClick()
        compose.waitForText("Morning Aarti")
    }

    private fun open(tab: String, title: String) {
        compose.onNodeWithText(tab).performClick()
        compose.onNodeWithText(title).performClick()
    }

    /**
     * Depth-first walk from the decor view, with each view listed before its children, so player
     * views nested inside Compose hosts are reached.
     */
    private fun views(v: View = compose.activity.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * reified lets `as? T` check the runtime type; the result is the first match in walk order, or
     * null.
     */
    private inline fun <reified T : View> view(): T? = views().firstNotNullOfOrNull { it as? T }

    private fun playerView() = view<StyledPlayerView>()

    @Test
    fun tabsSortTheStreamsByTheViewModelRules() {
        openLiveStreams()
        // linkedMapOf keeps insertion order, so the tabs are clicked Live, Upcoming, Past, and
        // each expected list follows the map's order.
        val tabs = linkedMapOf(
            // constant and active; scheduled, active and now between starts_at and ends_at
            "Live" to listOf("Morning Aarti", "Rudrabhisheka Live"),
            // scheduled, active, starts_at ahead
            "Upcoming" to listOf("Shivaratri Jagarane", "Ugadi Panchanga Shravana"),
            // constant and inactive; scheduled with ends_at gone by
            "Past" to listOf("Virtual Temple Tour", "Rathotsava")
        )
        tabs.forEach { (tab, titles) ->
            compose.onNodeWithText(tab).performClick()
            // Collects every title from all tabs that is on screen now, in the map's order. The
            // assertion therefore fails if a tab misses its own streams or shows another tab's.
            // The tab name serves as the failure message.
            val shown = tabs.values.flatten().filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(tab, titles, shown)
        }

        // Past was clicked last, so Rathotsava is on screen. Its starts_at from the server,
        // formatted by the view model, must appear on the card.
        val startsAt = standIn.call("GET", "/live-streams/rathotsava").second["livestream"].asJsonObject["starts_at"].asString
        compose.onNodeWithText(LiveStreamViewModel(compose.activity).formatStreamDate(startsAt)).assertExists()
    }

    @Test
    fun detailShowsThePlayerTheStreamTypeNames() {
        openLiveStreams()
        open("Live", "Morning Aarti")
        // The player view appears only after the detail composes, so it is polled.
        compose.waitUntil(10_000) { playerView() != null }
        // Each !! fails with NullPointerException if the player has no media item yet.
        val uri = playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.uri
        assertEquals("https://stream.sri-temple.example.org/hls/aarti.m3u8", uri.toString())

        compose.onNodeWithContentDescription("Share").performClick()
        // Share starts a chooser that wraps the send intent under EXTRA_INTENT; that intent's text
        // must end with the stream's path.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.endsWith("/live-streams/morning-aarti"))

        // a YouTube stream plays in a WebView
        compose.onNodeWithContentDescription("Back").performClick()
        open("Live", "Rudrabhisheka Live")
        compose.waitUntil(10_000) { view<WebView>() != null }
        // The WebView shadow records the last URL loaded, which must be the embed URL for the
        // stream's video.
        assertEquals("https://www.youtube.com/embed/rudrabhisheka1", shadowOf(view<WebView>()).lastLoadedUrl)
        // No ExoPlayer view is built for this stream type.
        assertEquals(null, playerView())

        // an upcoming stream counts down instead, a past one says it has ended
        compose.onNodeWithContentDescription("Back").performClick()
        open("Upcoming", "Shivaratri Jagarane")
        compose.waitForText("Stream starts soon")
        compose.waitForText("23h 59m left")
        compose.onNodeWithContentDescription("Back").performClick()
        open("Past", "Rathotsava")
        compose.waitForText("This stream has ended")
        assertEquals(null, playerView())
    }

    @Test
    fun clearingTheSelectionStopsItsCountdown() {
        // starts_at is two hours from now. By the time the view model computes, some milliseconds
        // have passed, so the countdown reads 1h 59m.
        val soon = LiveStream(1, "Soon", null, "", "soon", null, "scheduled", true, "hls",
            Instant.now().plus(Duration.ofHours(2)).toString(), null, "", "")
        val viewModel = LiveStreamViewModel(compose.activity)
        viewModel.selectLiveStream(soon)
        assertEquals("1h 59m left", viewModel.countdownText.value)
        viewModel.clearSelectedLiveStream()
        // Advancing the main looper by two minutes runs any pending ticks. The countdown staying
        // empty shows that nothing still updates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals("", viewModel.countdownText.value)
    }
}

/*
 * Checks the gallery through MainActivity. Home's Temple Festival tile opens the grid, and tapping
 * an image opens a viewer at that image that pages by swiping. An unknown slug shows its error
 * both in the viewer route and in the grid route, with each route opened directly through the
 * navigation controller.
 */
package com.jalvolia.android.gallery

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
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
class GalleryTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Listed in the gallery's order. The viewer's counter follows that order, so Deepotsava shows
     * as 2 / 3.
     */
    private val images = listOf("Chariot procession", "Deepotsava", "Pushpa alankara")

    /** Home's gallery tile opens the gallery grid. */
    private fun openGallery() {
        compose.waitForText("Temple Festival")
        compose.onNodeWithText("Temple Festival").performScrollTo().performClick()
        compose.waitForText("Moments from the annual temple festival.")
    }

    @Test
    fun homeTileOpensTheGalleryGrid() {
        openGallery()
        compose.onNodeWithText("Temple Festival").assertExists()
        images.forEach { compose.onNodeWithContentDescription(it).assertExists() }
    }

    @Test
    fun imageOpensTheViewerAtItAndPagesOn() {
        openGallery()
        compose.onNodeWithContentDescription("Deepotsava").performClick()
        compose.waitForText("2 / 3")
        // The viewer also shows the caption as text.
        compose.onNodeWithText("Deepotsava").assertExists()
        // swipeLeft pages forward to the third image.
        compose.onNodeWithContentDescription("Deepotsava").performTouchInput { swipeLeft() }
        compose.waitForText("3 / 3")
        compose.onNodeWithText("Pushpa alankara").assertExists()
    }

    @Test
    fun unknownGallerySlugShowsTheErrorInTheViewerAndTheGrid() {
        val nav = compose.showAppNavigation()
        // The viewer route takes the gallery slug, then the index of the first image to show.
        compose.runOnUiThread { nav.navigate("gallery_viewer/no-such-gallery/0") }
        compose.waitForText("Gallery not found.")
        // Popping back and waiting for the message to disappear ensures the next wait sees the
        // grid's error, not the viewer's.
        compose.runOnUiThread { nav.popBackStack() }
        compose.waitUntil { compose.onAllNodesWithText("Gallery not found.").fetchSemanticsNodes().isEmpty() }
        compose.runOnUiThread { nav.navigate("gallery/no-such-gallery") }
        compose.waitForText("Gallery not found.")
    }
}

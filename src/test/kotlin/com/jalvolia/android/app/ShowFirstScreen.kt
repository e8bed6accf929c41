package com.jalvolia.android.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.jalvolia.android.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's "start the app". Runs MainActivity under Robolectric (its host here) against the
 * backend stand-in already running on API_BASE_URL, and prints the texts of its first screen.
 * Run: mvn test -Dtest=ShowFirstScreen
 */
@RunWith(RobolectricTestRunner::class)
class ShowFirstScreen {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Unmerged, so texts inside merged nodes such as buttons are listed one by one. Nodes without
     * Text add nothing.
     */
    private fun texts() = compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
        .map { it.text }

    @Test
    fun show() {
        // Waits up to 10 s, since the first screen may wait on the backend. Nothing here starts
        // one.
        compose.waitUntil(10_000) { texts().isNotEmpty() }
        println("---- first screen ----\n" + texts().joinToString("\n") + "\n----------------------")
    }
}

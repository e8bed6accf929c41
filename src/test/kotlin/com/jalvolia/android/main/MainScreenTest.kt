/*
 * Checks MainActivity's shell and category browsing. It covers the bottom tabs built from
 * categories, the drawer and the home sections. It also covers the service detail sheet and the
 * full-screen detail, the limits on booking count, the categories list and an unknown category.
 * CategoryRepository's cache-then-refresh emissions and the drawer's debug cache reset are checked
 * as well. Tabs load asynchronously, so most tests begin with waitForTabs. openServiceSheet builds
 * on openPoojaTab: it opens a service from the Pooja tab and expands the bottom sheet so every
 * field is in the tree. TabChoiceTest runs without Robolectric and calls TabItem.getTabItems
 * directly.
 */
package com.jalvolia.android.main

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.lifecycleScope
import com.jalvolia.android.MainActivity
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.R
import com.jalvolia.android.cache.CategoryCacheManager
import com.jalvolia.android.models.Category
import com.jalvolia.android.modules.main.SevaScreen
import com.jalvolia.android.modules.main.TabItem
import com.jalvolia.android.repository.CategoryRepository
import com.jalvolia.android.support.StandIn
import com.jalvolia.android.support.waitForText
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val standIn = StandIn(signedIn = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * A category the server does not list, used only through the local cache.
     */
    private val oldSeva = Category(id = 99, name = "Old Seva", slug = "old-seva")

    /**
     * The Pooja tab's content description appears once categories have loaded into the bottom bar.
     */
    private fun waitForTabs() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Pooja").fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls before clicking; the text must match exactly one node.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openPoojaTab() {
        waitForTabs()
        compose.onNodeWithContentDescription("Pooja").performClick()
        compose.waitForText("Abhishekam")
    }

    private fun openServiceSheet(name: String) {
        openPoojaTab()
        click(name)
        compose.waitForText("Available Timings")
        // Expand opens the sheet fully, so the fields below the timings are in the tree.
        compose.onNodeWithContentDescription("Drag handle").performSemanticsAction(SemanticsActions.Expand)
    }

    @Test
    fun shellShowsCategoryTabsAndTheDrawer() {
        waitForTabs()
        compose.onNodeWithText("Home").assertIsDisplayed()
        compose.onNodeWithContentDescription("Categories").assertIsDisplayed()
        compose.onNodeWithContentDescription("Menu").performClick()
        listOf("Edit Profile", "My Orders", "Live Events", "Live Streams", "Logout")
            .forEach { compose.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test
    fun homeShowsItsSectionsAndItemsOpenServiceAndCategory() {
        compose.waitForText("Featured Services")
        listOf("Sri Temple", "Annadanam", "Categories", "Prasadam", "Gallery", "Temple Festival")
            .forEach { compose.onNodeWithText(it).assertExists() }
        click("Ganesh Pooja")
        compose.waitForText("Service Details")
        compose.waitForText("Max bookings: 5")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Featured Services")
        click("Sevas")
        compose.waitForText("Archana")
    }

    @Test
    @Config(qualifiers = "h400dp") // the Sevas tab runs past the bottom bar
    fun cardBookNowOpensTheFullScreenDetailWhichBooksOnlyARunningService() {
        waitForTabs()
        // The Sevas content description is on more than one node; the last one is clicked.
        compose.onAllNodesWithContentDescription("Sevas").onLast().performClick()
        compose.waitForText("Vahana Seva")
        compose.onNodeWithText("₹251").assertExists()
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Daily and special sevas."))).performTouchInput { swipeUp() } // the tab to its end
        // After scrolling to the end, the second Book Now belongs to a service whose end date has
        // passed.
        compose.onAllNodesWithText("Book Now")[1].performClick()
        compose.waitForText("This service has ended on")
        // The detail of an ended service offers no Book Now and opens no contact form.
        compose.waitUntil { compose.onAllNodesWithText("Book Now").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Contact Information").assertDoesNotExist()
        compose.onNodeWithContentDescription("Back").performClick()
        waitForTabs()
        compose.onAllNodesWithContentDescription("Sevas").onLast().performClick()
        compose.waitForText("Archana")
        compose.onAllNodesWithText("Book Now").onFirst().performClick() // the tab is still at its end
        // Archana's detail shows its own limit, 10.
        compose.waitForText("Max bookings: 10")
        click("Book Now")
        compose.waitForText("Contact Information")
        compose.onNodeWithContentDescription("Menu").assertDoesNotExist() // full screen
    }

    @Test
    fun serviceDetailSheetShowsTheServiceAndBookNowStartsTheBooking() {
        openServiceSheet("Ganesh Pooja")
        compose.onNodeWithText("Pooja to Lord Ganesha for the removal of obstacles.").assertExists()
        compose.onNodeWithText("06:00 AM - 07:00 AM").assertExists()
        compose.onNodeWithText("Max bookings: 5").assertExists()
        compose.onNodeWithContentDescription("Back").assertDoesNotExist()
        // Several Book Now labels exist here; onLast clicks the last of them.
        compose.onAllNodesWithText("Book Now").onLast().performScrollTo().performClick()
        compose.waitForText("Contact Information")
        compose.onNodeWithContentDescription("Menu").assertExists() // over MainScreen, not the full-screen route
    }

    @Test
    fun bookingCountStaysBetweenOneAndTheServiceMaximum() {
        openServiceSheet("Abhishekam")
        compose.onNodeWithText("Max bookings: 2").assertExists()
        // From 1, three Increase clicks stop at the maximum of 2: 2, 2, 2.
        repeat(3) { compose.onNodeWithContentDescription("Increase").performScrollTo().performClick() }
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("3").assertDoesNotExist()
        // Three Decrease clicks from 2 stop at 1: 1, 1, 1. One Increase then shows 2 again, which
        // proves the floor was 1, not 0 or below.
        repeat(3) { compose.onNodeWithContentDescription("Decrease").performScrollTo().performClick() }
        compose.onNodeWithContentDescription("Increase").performScrollTo().performClick()
        compose.onNodeWithText("2").assertExists()
    }

    @Test
    fun allCategoriesOpenACategorysServices() {
        waitForTabs()
        compose.onNodeWithContentDescription("Categories").performClick()
        compose.waitForText("Prasadam")
        listOf("Poojas", "Sevas", "Donations").forEach { compose.onNodeWithText(it).assertExists() }
        // the first card sits below the top bar, not under it
        val menuBottom = compose.onNodeWithContentDescription("Menu").getBoundsInRoot().bottom
        // The Poojas card's top edge must not lie above the bottom of the menu icon.
        assertTrue(compose.onNode(hasClickAction() and hasText("Poojas")).getBoundsInRoot().top >= menuBottom)
        click("Prasadam")
        compose.waitForText("Laddu Prasadam")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Poojas")
    }

    @Test
    fun unknownCategoryShowsTheErrorScreen() {
        waitForTabs()
        // Cached after the tabs load, so the Categories screen lists Old Seva even though the
        // server does not know it.
        CategoryCacheManager(compose.activity).cacheCategories(listOf(oldSeva))
        compose.onNodeWithContentDescription("Categories").performClick()
        compose.waitForText("Old Seva")
        compose.onNodeWithText("Old Seva").performClick()
        compose.waitForText("Category not found.")
        compose.onNodeWithText("This category does not seem to exist", substring = true).assertExists()
        compose.onNodeWithText("Go back").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Category not found.", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun noCategorySlugShowsNoServicesInsteadOfLoading() {
        // SevaScreen with no arguments has no category slug; it must show its empty message
        // instead of staying on loading.
        compose.runOnUiThread { compose.activity.setContent { SevaScreen() } }
        compose.waitForText("No services found for Services")
    }

    @Test
    fun cachedCategoriesComeFirstThenTheRefreshedOnes() {
        val context = compose.activity
        CategoryCacheManager(context).cacheCategories(listOf(oldSeva))
        // a cache older than the 15-minute refresh interval
        context.getSharedPreferences("category_cache", Context.MODE_PRIVATE).edit().putLong("last_updated", 0).commit()
        val emitted = mutableListOf<List<String>>()
        // Only Success emissions are recorded, each as a list of slugs.
        context.lifecycleScope.launch {
            CategoryRepository(context).getCategories().collect {
                if (it is NetworkResult.Success) emitted += it.data.data.map { category -> category.slug }
            }
        }
        // waitForIdle inside the condition lets main-thread work run between checks.
        compose.waitUntil(10_000) { compose.waitForIdle(); emitted.size == 2 }
        // The cached list comes first, then the server's four categories, which drop old-seva.
        assertEquals(listOf(listOf("old-seva"), listOf("poojas", "sevas", "donations", "prasadam")), emitted)
    }

    @Test
    fun debugClearCacheLogsClearsAndRefreshesTheCategories() {
        waitForTabs()
        CategoryCacheManager(compose.activity).cacheCategories(listOf(oldSeva))
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Debug: Clear Cache").performClick()
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            // Polls the latest toast until the reset reports success.
            ShadowToast.getTextOfLatestToast() == "Cache cleared. Categories refreshed."
        }
        // The cache logs entries as "name (slug)", so Old Seva was logged before it was cleared.
        assertTrue(ShadowLog.getLogsForTag("CategoryCache").any { "Old Seva (old-seva)" in it.msg })
        // Afterwards the cache holds the server's four categories and no longer Old Seva.
        assertEquals(4, CategoryCacheManager(compose.activity).getCachedCategories().size)
    }
}

class TabChoiceTest {
    @Test
    fun atMostThreeCategoryTabsAndTheDonationIcon() {
        // Four categories go in, and the tabs come out as Home, the first three, then Categories,
        // so Prasadam is left out. The mobile_name Pooja becomes the first category's title, while
        // Sevas, with an empty mobile_name, keeps its name.
        val tabs = TabItem.getTabItems(
            listOf(
                Category(1, "Poojas", "poojas", mobile_name = "Pooja"),
                Category(2, "Sevas", "sevas", mobile_name = ""),
                Category(3, "Donations", "donations"),
                Category(4, "Prasadam", "prasadam"),
            )
        )
        assertEquals(listOf("Home", "Pooja", "Sevas", "Donations", "Categories"), tabs.map { it.title })
        assertEquals(R.drawable.outline_folded_hands_24, tabs[1].icon)
        // The Donations tab gets the donation icons, with a separate active one.
        assertEquals(R.drawable.ic_donation, tabs[3].icon)
        assertEquals(R.drawable.ic_donation_active, tabs[3].activeIcon)
    }
}

/*
 * Builds the app's main shell: a side drawer, a top bar with a menu button, a footer tab bar, a
 * content area picked by the selected tab, a service-detail bottom sheet and a full-screen booking
 * layer. Categories come first from the repository cache (or default tabs when there is none),
 * then from the repository's flow; each update rebuilds the tab list. The selected tab is kept
 * only as a saveable slug string and is resolved against the current tab list on every change. One
 * NavigationState instance is passed to the category and all-categories screens, and its flags
 * decide whether the bottom sheet and the booking layer are composed.
 */
package com.jalvolia.android.modules.main

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.BuildConfig
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.R
import com.jalvolia.android.models.Category
import com.jalvolia.android.modules.booking.BookingCoordinatorScreen
import com.jalvolia.android.modules.navigation.NavigationState
import com.jalvolia.android.repository.CategoryRepository
import com.jalvolia.android.ui.theme.DGSAASAppTheme
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.AuthManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Sends every dynamic category tab to SevaScreen, passing the tab's slug through unchanged;
 * MainScreen calls it only for tabs that are neither Home nor AllCategories.
 */
@Composable
fun CategoryScreenRouter(
    categorySlug: String,
    navController: NavController?,
    navigationState: NavigationState? = null,
) {
    // This runs on each recomposition of the router, not once per tab switch, so the message can
    // repeat while the same category stays selected.
    Log.d("CategoryScreenRouter", "Navigating to SevaScreen with categorySlug: " + categorySlug)
    // The navigationState passed in is the one MainScreen owns, so SevaScreen can ask for the
    // service-detail sheet or the booking flow that MainScreen draws.
    SevaScreen(
        navController = navController,
        categorySlug = categorySlug,
        navigationState = navigationState,
    )
}

/**
 * Adapts ServiceDetailScreen for use inside MainScreen's ModalBottomSheet by fixing isBottomSheet
 * to true and forwarding the booking callback and shared navigation state.
 */
@Composable
fun ServiceDetailBottomSheetContent(
    serviceSlug: String,
    onClose: () -> Unit,
    navController: NavController?,
    onBookingStarted: () -> Unit = {},
    navigationState: NavigationState? = null,
) {
    ServiceDetailScreen(
        serviceSlug = serviceSlug,
        navController = navController,
        isBottomSheet = true,
        onBookingStarted = onBookingStarted,
        navigationState = navigationState,
    )
}

/**
 * Hosts the main screen. The tab slug survives configuration changes through rememberSaveable,
 * while the category lists, repository and NavigationState are plain remember values that are
 * rebuilt if this composable leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(navController: NavController? = null) {
    // Using rememberSaveable to persist tab selection across recompositions
    var selectedTabSlugState = rememberSaveable { mutableStateOf("") }
    // Context is read here so that the repository, the logout handler and the drawer's actions
    // share it.
    val context = LocalContext.current
    // Created once per composition of MainScreen, so the cache check and the flow collection below
    // use the same repository instance.
    val categoryRepository = remember { CategoryRepository(context) }
    // Holds the latest category list and is used only as input to TabItem.getTabItems.
    val categories = remember { mutableStateListOf<Category>() }
    // A snapshot list, so FooterTabBar and the selectedTab lookup recompose whenever it is cleared
    // and refilled.
    val dynamicTabs = remember { mutableStateListOf<TabItem>() }

    // Drawer state for side drawer navigation
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Scope bound to this composition; drawer and sheet animations started from it are cancelled
    // if MainScreen leaves composition.
    val scope = rememberCoroutineScope()

    // Bottom sheet state for service detail
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // Navigation state for managing in-app navigation
    val navigationState = remember { NavigationState() }

    // Load initial tabs from cache or fallback - optimized for instant display
    LaunchedEffect(Unit) {
        // If we have cached categories, use them immediately for instant display
        if (categoryRepository.hasCachedData()) {
            // Cached categories are shown first so the tab bar has real entries before the network
            // refresh below finishes.
            val cached = categoryRepository.getCachedCategories()
            // Each update clears and refills instead of merging, so both lists always match one
            // source exactly, with no duplicates left over from an earlier load.
            categories.clear()
            categories.addAll(cached)
            dynamicTabs.clear()
            // Tabs are derived from the freshly filled categories list, so dynamicTabs is always
            // computed from the same data that categories holds.
            val tabs = TabItem.getTabItems(categories)
            dynamicTabs.addAll(tabs)

            // Only set default if not already set (preserves selection across recompositions)
            if (selectedTabSlugState.value.isEmpty()) {
                // Set only when empty, so a slug restored by rememberSaveable (for example
                // "poojas" after rotation) is kept rather than reset to Home.
                selectedTabSlugState.value = "home"
            }
        } else {
            // Only use default tabs if no cache is available
            dynamicTabs.clear()
            // With no cache the category list stays empty and only the default tabs are shown
            // until the first successful network result.
            dynamicTabs.addAll(TabItem.getDefaultTabs())

            // Only set default if not already set (preserves selection across recompositions)
            if (selectedTabSlugState.value.isEmpty()) {
                // Same guard as the cached branch; both paths end with "home" selected when
                // nothing was saved.
                selectedTabSlugState.value = "home"
            }
        }

        // Then refresh data in background to get latest updates
        categoryRepository.getCategories().collectLatest {
            // Loading and error results are skipped, so the tabs from the cache or the defaults
            // stay in place when the refresh fails.
            if (it !is NetworkResult.Success) return@collectLatest
            // A successful result replaces both lists in the same order as the cache path:
            // categories first, then tabs built from them.
            categories.clear()
            // The category list sits one level down inside the result payload, hence the double
            // data access.
            categories.addAll(it.data.data)
            dynamicTabs.clear()
            val tabs = TabItem.getTabItems(categories)
            // If the refreshed list no longer contains the selected slug, the selectedTab lookup
            // below falls back to Home, while the saved slug itself stays unchanged.
            dynamicTabs.addAll(tabs)
        }
    }
    // Get selected tab item based on slug
    val selectedTab =
        remember(selectedTabSlugState.value, dynamicTabs.toList()) {
            // Keyed on the slug and on a copy of dynamicTabs, so a new tab list after a refresh
            // forces a new lookup even when the slug is the same. An empty slug, which is what the
            // UI sees before the LaunchedEffect runs, resolves to Home.
            when {
                selectedTabSlugState.value.isEmpty() -> TabItem.Home
                selectedTabSlugState.value == "home" -> TabItem.Home
                // "home" and "all_categories" map to the fixed TabItem objects directly and never
                // go through the slug search.
                selectedTabSlugState.value == "all_categories" -> TabItem.AllCategories
                else -> TabItem.findTabBySlug(dynamicTabs, selectedTabSlugState.value) ?: TabItem.Home
            }
        }

    // The drawer wraps the whole Scaffold, so opening it covers the top bar, the content and the
    // footer.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            DrawerContent(
                navController = navController,
                onCloseDrawer = {
                    scope.launch {
                        // close() is a suspend animation call, so it has to run in a coroutine
                        // rather than directly in the click callback.
                        drawerState.close()
                    }
                },
                onLogout = {
                    // Clear auth token and navigate to login
                    AuthManager.clearAuth(context)
                    navController?.navigate("login") {
                        // Clear back stack
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        },
    ) {
        Scaffold(
            topBar = {
                // Empty Top bar for now - can be customized per tab
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(
                            onClick = {
                                scope.launch {
                                    // The menu button toggles: it opens a closed drawer and closes
                                    // one that is open or still animating.
                                    if (drawerState.isClosed) {
                                        drawerState.open()
                                    } else {
                                        drawerState.close()
                                    }
                                }
                            },
                        ) {
                            // The description "Menu" is what screen readers announce for this
                            // button.
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = "Menu",
                            )
                        }
                    },
                )
            },
            bottomBar = {
                FooterTabBar(
                    tabs = dynamicTabs,
                    selectedTab = selectedTab,
                    onTabSelected = { tab ->
                        // Navigate to the corresponding screen based on tab slug
                        when (tab) {
                            // Tabs map back to slugs: Home becomes "home", AllCategories becomes
                            // "all_categories", and any category tab stores its categorySlug, for
                            // example "festivals". The selectedTab lookup then turns that slug
                            // back into a tab.
                            TabItem.Home -> selectedTabSlugState.value = "home"
                            TabItem.AllCategories -> selectedTabSlugState.value = "all_categories"
                            else -> selectedTabSlugState.value = tab.categorySlug
                        }
                    },
                )
            },
        ) { innerPadding ->
            // Content area with padding applied to avoid overlap
            // Add padding bottom to create space for footer tab bar
            Box(modifier = Modifier.fillMaxSize()) {
                // When navController is null, category tabs show nothing, because the router call
                // returns from the Scaffold content lambda before composing the router.
                when (selectedTab) {
                    TabItem.Home -> {
                        HomeScreen(
                            modifier = Modifier.padding(innerPadding),
                            navController = navController,
                        )
                    }
                    // Only AllCategoriesScreen and the category router receive navigationState;
                    // HomeScreen does not.
                    TabItem.AllCategories -> {
                        AllCategoriesScreen(
                            modifier = Modifier.padding(innerPadding),
                            navController = navController,
                            navigationState = navigationState,
                        )
                    }
                    else -> Box(modifier = Modifier.padding(innerPadding)) {
                        // Dynamic category tabs - use slug for accurate screen routing
                        CategoryScreenRouter(
                            categorySlug = selectedTab.categorySlug,
                            navController = navController ?: return@Scaffold,
                            navigationState = navigationState,
                        )
                    }
                }
            }
        }
    }

    // Bottom sheet for service detail
    if (navigationState.showServiceDetailBottomSheet && navigationState.serviceDetailSlug != null) {
        // Composed only while the flag is set and a slug is present; swiping or tapping outside
        // calls closeServiceDetail on the shared state.
        ModalBottomSheet(
            onDismissRequest = {
                navigationState.closeServiceDetail()
            },
            modifier = Modifier.fillMaxWidth(),
            sheetState = bottomSheetState,
        ) {
            // Modern drag handle
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A 40×4 dp pill drawn as a grab handle at the top of the sheet.
                Box(
                    modifier =
                        Modifier
                            .width(40.dp)
                            .height(4.dp)
                            .background(
                                Color.Gray.copy(alpha = 0.3f),
                                RoundedCornerShape(2.dp),
                            ),
                )
            }
            // The `!!` relies on the null check in the enclosing if, read during the same
            // composition.
            ServiceDetailBottomSheetContent(
                serviceSlug = navigationState.serviceDetailSlug!!,
                onClose = {
                    navigationState.closeServiceDetail()
                },
                navController = navController,
                onBookingStarted = {
                    scope.launch {
                        // hide() suspends until the slide-out animation ends, and
                        // closeServiceDetail runs only after that, so the sheet animates away
                        // before the shared state is cleared.
                        bottomSheetState.hide()
                        navigationState.closeServiceDetail()
                    }
                },
                navigationState = navigationState,
            )
        }
    }

    // Show booking flow fullscreen when showBookingFlow is true and bookingData is not null
    if (navigationState.showBookingFlow && navigationState.bookingData != null) {
        // Fills the available space with a white background behind BookingCoordinatorScreen while
        // the booking flag is set and booking data exists.
        Box(
            modifier = Modifier.fillMaxSize().background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            // On completion the booking result is ignored; the flow is closed and the app
            // navigates to "my_orders". On dismiss the flow is only closed.
            BookingCoordinatorScreen(
                initialBookingData = navigationState.bookingData!!,
                navController = navController,
                onDismiss = {
                    navigationState.closeBookingFlow()
                },
                onCompleteBooking = { _ ->
                    navigationState.closeBookingFlow()
                    navController?.navigate("my_orders")
                },
            )
        }
    }
}

/**
 * Draws one entry per tab in a row. The selected tab gets a gradient pill with its active icon and
 * bold title; the others get their plain icon with a small label underneath. Each entry reports
 * taps through onTabSelected.
 */
@Composable
fun FooterTabBar(
    tabs: List<TabItem>,
    selectedTab: TabItem,
    onTabSelected: (TabItem) -> Unit,
) {
    // Define the gradient for active tab background
    val activeTabGradient =
        Brush.horizontalGradient(
            colors =
                listOf(
                    Color(0xFFF4C241),
                    Color(0xFFF6DB52),
                    Color(0xFFFFC939),
                    Color(0xFFE4A42B),
                ),
            startX = 0f,
            endX = 400f,
        )

    // Fixed 64 dp height with SpaceEvenly, so every entry gets equal spacing however many tabs
    // there are.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(templeAppColorScheme.secondary), // Dark background
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection is decided by equality with selectedTab, so at most one tab shows the gradient
        // style, provided the list has no duplicate equal items.
        tabs.forEach { tab ->
            val isSelected = tab == selectedTab
            // Titles longer than 10 characters are cut to their first 10 characters plus "...".
            // For example, "Festivals & Events" becomes "Festivals ...", while a 10-character
            // title is shown in full.
            val shortTitle = if (tab.title.length > 10) tab.title.take(10) + "..." else tab.title

            // The two branches use different resources, activeIcon versus icon, so every tab needs
            // both drawables.
            if (isSelected) {
                // Selected tab with gradient background and icon + text
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(activeTabGradient)
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .clickable { onTabSelected(tab) },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The full title is the content description, so screen readers hear it
                        // untruncated even though the text shows the short title.
                        Image(
                            painter = painterResource(id = tab.activeIcon),
                            contentDescription = tab.title,
                            modifier = Modifier.size(24.dp),
                        )
                        // Gap between the icon and the bold title inside the pill.
                        Spacer(modifier = Modifier.width(8.dp))
                        // Black on the gold gradient, while inactive labels use white on the dark
                        // row background.
                        Text(
                            text = shortTitle,
                            color = Color.Black, // Black text on gradient
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            } else {
                // Inactive tab with icon and a small word under it
                Column(
                    modifier =
                        Modifier
                            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                            .clickable { onTabSelected(tab) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This Image carries the tab's accessibility name, which is why the label
                    // below clears its own semantics.
                    Image(
                        painter = painterResource(id = tab.icon),
                        contentDescription = tab.title,
                        modifier = Modifier.size(24.dp),
                    )
                    // A 10 sp label under the icon; the clickable Column gives the entry a touch
                    // area of at least 48×48 dp.
                    Text(
                        text = shortTitle,
                        color = Color.White,
                        fontSize = 10.sp,
                        modifier = Modifier.clearAndSetSemantics {}, // the icon's description already names the tab
                    )
                }
            }
        }
    }
}

/**
 * Builds the side drawer. Every item first calls onCloseDrawer and then performs its action, which
 * is usually a navigation to a fixed route. A debug-only item clears the category cache, and
 * logout is pinned to the bottom.
 */
@Composable
fun DrawerContent(
    navController: NavController?,
    onCloseDrawer: () -> Unit,
    onLogout: () -> Unit,
) {
    // Used only by the debug item, for the cache utilities and the toasts.
    val context = LocalContext.current
    // The sheet takes 75% of the screen width, leaving part of the content visible beside it.
    ModalDrawerSheet(
        modifier = Modifier.fillMaxWidth(0.75f), // 75% width
    ) {
        // fillMaxSize gives the column its full height, which lets the weighted spacer below push
        // the logout item to the bottom.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // App Logo at the top
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Actual logo image
                Image(
                    painter = painterResource(id = R.drawable.app_logo_text),
                    contentDescription = "Dagdusheth Ganapati Logo",
                    modifier =
                        Modifier
                            .fillMaxWidth(0.8f),
                )
            }

            // Divides the logo from the navigation items.
            HorizontalDivider(
                thickness = 1.dp,
                color = Color.Gray.copy(alpha = 0.3f),
            )

            // Space before the first drawer item.
            Spacer(modifier = Modifier.height(24.dp))

            // Edit Profile
            NavigationDrawerItem(
                label = { Text("Edit Profile") },
                selected = false,
                onClick = {
                    onCloseDrawer()
                    navController?.navigate("edit_profile")
                },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                icon = {
                    Icon(
                        Icons.Default.Person,
                        contentDescription = "Edit Profile",
                        tint = Color.Black,
                    )
                },
            )

            // My Orders
            NavigationDrawerItem(
                label = { Text("My Orders") },
                selected = false,
                onClick = {
                    onCloseDrawer()
                    navController?.navigate("my_orders")
                },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                icon = {
                    Icon(
                        Icons.Default.Home,
                        contentDescription = "My Orders",
                        tint = Color.Black,
                    )
                },
            )

            // Live Events
            NavigationDrawerItem(
                label = { Text("Live Events") },
                selected = false,
                onClick = {
                    onCloseDrawer()
                    navController?.navigate("events")
                },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                icon = {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = "Live Events",
                        tint = Color.Black,
                    )
                },
            )

            // Live Streams
            NavigationDrawerItem(
                label = { Text("Live Streams") },
                selected = false,
                onClick = {
                    onCloseDrawer()
                    navController?.navigate("livestreams")
                },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                icon = {
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = "Live Streams",
                        tint = Color.Black,
                    )
                },
            )

            // Debug menu item - only visible in debug builds
            if (BuildConfig.DEBUG) {
                // Only in debug builds. The handler logs cache info, shows a toast, clears the
                // cache with a new CategoryCacheManager, then refreshes through a new
                // CategoryRepository. It uses its own Main-thread scope, which is not tied to this
                // composition, so the refresh and the second toast run even after the drawer
                // closes.
                NavigationDrawerItem(
                    label = { Text("Debug: Clear Cache") },
                    selected = false,
                    onClick = {
                        onCloseDrawer()
                        val cacheInfo =
                            com.jalvolia.android.utils.CacheDebugUtils
                                .getCacheInfo(
                                    context,
                                )
                        android.util.Log.d(
                            "CategoryCache",
                            cacheInfo,
                        )
                        android.widget.Toast
                            .makeText(
                                context,
                                "Cache info logged. Check debug logs.",
                                android.widget.Toast.LENGTH_SHORT,
                            ).show()
                        // Force clear cache
                        val cacheManager =
                            com.jalvolia.android.cache
                                .CategoryCacheManager(
                                    context,
                                )
                        cacheManager.clearCache()
                        // Refresh categories
                        val categoryRepository =
                            com.jalvolia.android.repository
                                .CategoryRepository(
                                    context,
                                )
                        // Trigger refresh by calling the suspend function
                        val scope =
                            kotlinx.coroutines.CoroutineScope(
                                kotlinx.coroutines.Dispatchers.Main,
                            )
                        scope.launch {
                            // refreshCategories is a suspend call, so the second toast is shown
                            // only after it returns.
                            categoryRepository
                                .refreshCategories()
                            // Announces completion of the refresh after the cache was cleared.
                            android.widget.Toast
                                .makeText(
                                    context,
                                    "Cache cleared. Categories refreshed.",
                                    android.widget.Toast.LENGTH_SHORT,
                                ).show()
                        }
                    },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                    icon = {
                        Icon(
                            Icons.Default.Settings,
                            contentDescription = "Debug",
                            tint = Color.Gray,
                        )
                    },
                )
            }

            // Takes up all remaining vertical space, pushing the divider and logout to the bottom
            // of the drawer.
            Spacer(modifier = Modifier.weight(1f))

            // Separates logout from the main items.
            HorizontalDivider(
                thickness = 1.dp,
                color = Color.Gray.copy(alpha = 0.3f),
            )

            // Gap between the bottom divider and the logout item.
            Spacer(modifier = Modifier.height(16.dp))

            // Logout
            NavigationDrawerItem(
                label = { Text("Logout") },
                selected = false,
                onClick = {
                    onCloseDrawer()
                    onLogout()
                },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                icon = {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = "Logout",
                        tint = Color.Black,
                    )
                },
                colors =
                    NavigationDrawerItemDefaults.colors(
                        unselectedContainerColor = Color.Transparent,
                    ),
            )
        }
    }
}

/**
 * Design-tool preview entry; it takes no parameters and builds its own sample data.
 */
@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
    // Two sample categories that fill every Category constructor argument used here: id, name,
    // slug and description.
    val sampleCategories =
        listOf(
            Category(
                id = 1,
                name = "Poojas",
                slug = "poojas",
                description = "Temple poojas",
            ),
            Category(
                id = 2,
                name = "Festivals",
                slug = "festivals",
                description = "Temple festivals",
            ),
        )
    DGSAASAppTheme {
    }
}

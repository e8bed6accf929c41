/*
 * Declares the app's route names and builds one navigation graph that maps each route pattern to
 * its screen. The Routes object holds base names only, while AppNavigation registers patterns that
 * add path or query placeholders, often written as literals rather than through the constants. The
 * Navigation library parses each typed argument out of the route string into the back stack entry,
 * where each destination reads it. Every destination shares the same NavHostController, so any
 * navigation from a screen goes through this graph.
 */
package com.jalvolia.android.modules.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jalvolia.android.modules.auth.LoginScreen

/**
 * Route constants for navigation
 */
object Routes {

    /**
     * Base name only: the registered pattern adds a slug segment, so navigate with
     * "category_services/<slug>".
     */
    const val CATEGORY_SERVICES = "category_services"
    /**
     * Main screen
     */
    const val MAIN = "main"

    /**
     * Login screen
     */
    const val LOGIN = "login"

    /**
     * Registration flow screens
     */
    const val REGISTRATION = "registration"
    /**
     * Holds the same string as VERIFICATION, so either constant builds the same route.
     */
    const val OTP_VERIFICATION = "verification"
    const val VERIFICATION = "verification"
    const val REGISTRATION_SUCCESS = "registration_success"

    /**
     * Password Reset screens
     */
    const val FORGOT_PASSWORD = "forgot_password"
    /**
     * Registered with an optional email query, as in "reset_password?email=...".
     */
    const val RESET_PASSWORD = "reset_password"

    /**
     * Service detail screen
     */
    const val SERVICE_DETAIL = "service_detail"
    /**
     * Base name for "event_detail/{eventSlug}"; a bare "event_detail" matches no destination.
     */
    const val EVENT_DETAIL = "event_detail"

    const val EVENTS = "events"

    /**
     * All Categories Screen
     */

    const val ALL_CATEGORIES = "all_categories"

    /**
     * My Orders Screen
     */
    const val MY_ORDERS = "my_orders"

    /**
     * Order Detail Screen
     */
    const val ORDER_DETAIL = "order_detail"

    /**
     * Edit Profile Screen
     */
    const val EDIT_PROFILE = "edit_profile"

    /**
     * Gallery Screen
     */
    const val GALLERY = "gallery"

    /**
     * Gallery Media Viewer Screen
     */
    const val GALLERY_VIEWER = "gallery_viewer"
    /**
     * Base name for a route that needs both an image list segment and an integer start index.
     */
    const val EVENT_IMAGE_VIEWER = "event_image_viewer"

    /**
     * LiveStream Screens
     */
    const val LIVESTREAMS = "livestreams"
    /**
     * Base name for "livestream_detail/{streamSlug}".
     */
    const val LIVESTREAM_DETAIL = "livestream_detail"
}

/**
 * Starts at login unless the caller passes another route, such as MAIN for a user who is already
 * signed in.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    startDestination: String = Routes.LOGIN
) {
    // Route classes are invoked directly: the Compose compiler gives a class that implements a
    // @Composable function type no usable bridge for calls through the function interface.
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        // Auth
        composable(Routes.LOGIN) {
            LoginScreen(
                onLoginSuccess = { token ->
                    navController.navigate(Routes.MAIN) {
                        // Removes login and everything above it from the back stack, so pressing
                        // back on main does not return to the login screen.
                        popUpTo(Routes.LOGIN) { inclusive = true }
                    }
                },
                onNavigateToRegister = {
                    navController.navigate(Routes.REGISTRATION)
                },
                onNavigateToForgotPassword = {
                    navController.navigate(Routes.FORGOT_PASSWORD)
                },
                onNavigateToVerify = { email ->
                    navController.navigate("${Routes.VERIFICATION}?email=${Uri.encode(email)}")
                }
            )
        }

        composable(Routes.REGISTRATION, content = { RegistrationRoute(navController)(this, it) })

        // Matches both "verification" and "verification?email=...", because query placeholders are
        // optional.
        composable(
            route = "${Routes.VERIFICATION}?email={email}",
            arguments = listOf(
                navArgument("email") {
                    type = NavType.StringType
                    // Lets the route open with no email, in which case the argument is null.
                    nullable = true
                }
            ),
            content = VerificationRoute(navController)
        )

        // The route object is passed directly as the content lambda instead of being wrapped.
        composable(Routes.REGISTRATION_SUCCESS, content = RegistrationSuccessRoute(navController))

        composable(Routes.FORGOT_PASSWORD, content = { ForgotPasswordRoute(navController)(this, it) })

        composable(
            route = "${Routes.RESET_PASSWORD}?email={email}",
            arguments = listOf(
                navArgument("email") {
                    // Parsed as a plain string from the query after URL decoding.
                    type = NavType.StringType
                    // Same rule as verification: "reset_password" alone still matches, with a null
                    // email.
                    nullable = true
                }
            ),
            content = { ResetPasswordRoute(navController)(this, it) }
        )

        // Main
        composable(Routes.MAIN, content = { MainRoute(navController)(this, it) })

        // Categories
        composable("all_categories") {
            // The screen gets the graph's controller so its navigation targets routes declared
            // here.
            com.jalvolia.android.modules.main.AllCategoriesScreen(
                rootNavController = navController
            )
        }

        // A required path argument: "category_services/weddings" gives the slug "weddings".
        composable(
            route = "category_services/{categorySlug}",
            arguments = listOf(
                navArgument("categorySlug") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val categorySlug = backStackEntry.arguments?.getString("categorySlug") ?: ""
            com.jalvolia.android.modules.main.CategoryServicesScreen(
                categorySlug = categorySlug,
                rootNavController = navController
            )
        }

        // Service Detail
        composable(
            route = "service_detail/{serviceSlug}?directBooking={directBooking}",
            arguments = listOf(
                navArgument("serviceSlug") { type = NavType.StringType },
                navArgument("directBooking") {
                    // Taken from the query: "service_detail/abc" yields false through the default,
                    // while "service_detail/abc?directBooking=true" yields true.
                    type = NavType.BoolType
                    defaultValue = false
                }
            ),
            content = { ServiceDetailRoute(navController)(this, it) }
        )

        // Orders
        composable("my_orders", content = { MyOrdersRoute(navController)(this, it) })

        // Declared as IntType, so "order_detail/42" hands the destination the integer 42.
        composable(
            route = "order_detail/{orderId}",
            arguments = listOf(
                navArgument("orderId") { type = NavType.IntType }
            ),
            content = { OrderDetailRoute(navController)(this, it) }
        )

        // Gallery
        composable(
            route = "gallery/{gallerySlug}",
            arguments = listOf(
                navArgument("gallerySlug") { type = NavType.StringType }
            ),
            content = { GalleryRoute(navController)(this, it) }
        )

        // Two path segments in order: "gallery_viewer/summer/3" gives the slug "summer" and index
        // 3.
        composable(
            route = "gallery_viewer/{gallerySlug}/{imageIndex}",
            arguments = listOf(
                navArgument("gallerySlug") { type = NavType.StringType },
                navArgument("imageIndex") { type = NavType.IntType }
            ),
            content = { GalleryViewerRoute(navController)(this, it) }
        )

        composable("events", content = { EventsRoute(navController)(this, it) })

        composable(
            route = "event_detail/{eventSlug}",
            arguments = listOf(
                navArgument("eventSlug") { type = NavType.StringType }
            ),
            content = EventDetailRoute(navController)
        )

        // The whole image list travels as one path segment, so callers must pack and encode it
        // with no raw '/' or the route will not match.
        composable(
            route = "event_image_viewer/{imageUrls}/{initialIndex}",
            arguments = listOf(
                navArgument("imageUrls") { type = NavType.StringType },
                navArgument("initialIndex") { type = NavType.IntType }
            ),
            content = EventImageViewerRoute(navController)
        )

        composable("edit_profile", content = EditProfileRoute(navController))

        composable("livestreams", content = LiveStreamsRoute(navController))

        // The stream slug is a required path segment, as in "livestream_detail/<slug>".
        composable(
            route = "livestream_detail/{streamSlug}",
            arguments = listOf(
                navArgument("streamSlug") { type = NavType.StringType }
            ),
            content = LiveStreamDetailRoute(navController)
        )
    }
}

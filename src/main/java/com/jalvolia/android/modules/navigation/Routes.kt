package com.jalvolia.android.modules.navigation

/**
 * Route constants for navigation
 */
object Routes {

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
    const val OTP_VERIFICATION = "verification"
    const val REGISTRATION_SUCCESS = "registration_success"

    /**
     * Password Reset screens
     */
    const val FORGOT_PASSWORD = "forgot_password"
    const val RESET_PASSWORD = "reset_password"

    /**
     * Service detail screen
     */
    const val SERVICE_DETAIL = "service_detail"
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
    const val EVENT_IMAGE_VIEWER = "event_image_viewer"

    /**
     * LiveStream Screens
     */
    const val LIVESTREAMS = "livestreams"
    const val LIVESTREAM_DETAIL = "livestream_detail"
}

/*
 * Three tab categories for live streams: live, upcoming and past.
 */
package com.jalvolia.android.modules.livestream

enum class LiveStreamTab { LIVE, UPCOMING, PAST }

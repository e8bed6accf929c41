/*
 * Lists the stream kinds and parses a text label into one, ignoring case.
 */
package com.jalvolia.android.models

enum class StreamType {
    HLS, RTMP, DASH, YOUTUBE, CUSTOM, FACEBOOK;

    companion object {
        fun fromString(value: String?): StreamType {
            // Null or unknown labels fall to CUSTOM, so "HLS" gives HLS and "webrtc" gives CUSTOM.
            return when (value?.lowercase()) {
                "hls" -> HLS
                "rtmp" -> RTMP
                "dash" -> DASH
                "youtube" -> YOUTUBE
                "facebook" -> FACEBOOK
                "custom" -> CUSTOM
                else -> CUSTOM
            }
        }
    }
}

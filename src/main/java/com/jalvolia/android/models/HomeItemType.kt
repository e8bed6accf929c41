/*
 * Lists the seven kinds a HomeItem can take through its type.
 */
package com.jalvolia.android.models

enum class HomeItemType {
    BANNER,
    SERVICE,
    CATEGORY,
    DONATION,
    ANNOUNCEMENT,
    EVENT,
    GALLERY
}

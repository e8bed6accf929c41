/*
 * Pairs a status string with one GalleryDetail under data.
 */
package com.jalvolia.android.models

data class GalleryDetailResponse(val status: String, val data: GalleryDetail)

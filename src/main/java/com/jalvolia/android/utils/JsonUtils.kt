package com.jalvolia.android.utils

import android.util.Log
import org.json.JSONObject

object JsonUtils {
    private const val TAG = "JsonUtils"

    /**
     * Parse JSON string to Map<String, String>
     * 
     * @param jsonString JSON string to parse
     * @return Map<String, String> or empty map if parsing fails
     */
    fun parseJsonToMap(jsonString: String?): Map<String, String> {
        if (jsonString.isNullOrBlank()) {
            return emptyMap()
        }
        return try {
            val resultMap = mutableMapOf<String, String>()
            // Handle double-escaped JSON like "{\"key\":\"value\"}"
            val cleanJson = if (jsonString.startsWith("\"") && jsonString.endsWith("\"")) {
                jsonString.substring(1, jsonString.length - 1).replace("\\\"", "\"")
            } else {
                jsonString
            }

            val json = JSONObject(cleanJson)
            json.keys().forEach { key ->
                resultMap[key] = json.optString(key, "")
            }
            resultMap
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing JSON string: $jsonString", e)
            // Any parse failure gives an empty map, the same as blank input.
            emptyMap()
        }
    }

    /**
     * Convert Map<String, String> to JSON string
     * 
     * @param map Map to convert
     * @return JSON string representation
     */
    fun mapToJsonString(map: Map<String, String>): String {
        return JSONObject().apply {
            map.forEach { (key, value) ->
                try {
                    // An entry that JSONObject rejects is logged and skipped; the other entries
                    // are still written.
                    put(key, value)
                } catch (e: Exception) {
                    Log.e(TAG, "Error adding key-value to JSONObject: $key=$value", e)
                }
            }
        }.toString()
    }
}

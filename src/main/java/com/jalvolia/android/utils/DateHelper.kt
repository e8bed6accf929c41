package com.jalvolia.android.utils

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Helper class for date/time conversions and formatting
 */
object DateHelper {
    
    // Indian Standard Time zone
    private val INDIA_ZONE = ZoneId.of("Asia/Kolkata")
    
    /**
     * Converts a UTC timestamp to local date (yyyy-MM-dd format)
     * Useful for API responses with UTC timestamps like "2025-12-31T18:30:00.000000Z"
     * 
     * @param utcTimestamp The UTC timestamp string in ISO 8601 format with Z suffix
     * @return LocalDate in Indian Standard Time, or null if parsing fails
     */
    fun utcToLocalDate(utcTimestamp: String): LocalDate? {
        return try {
            // Expects a UTC instant ending in "Z". Converting to IST (+05:30) can move the date,
            // since 18:30Z is midnight of the next day in India.
            val instant = Instant.parse(utcTimestamp)
            instant.atZone(INDIA_ZONE).toLocalDate()
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Converts UTC timestamp to formatted date string
     * 
     * @param utcTimestamp The UTC timestamp string
     * @param pattern The format pattern (default: "dd-MM-yyyy")
     * @return Formatted date string or null if parsing fails
     */
    fun formatUtcToLocalDate(utcTimestamp: String, pattern: String = "dd-MM-yyyy"): String? {
        return try {
            val localDate = utcToLocalDate(utcTimestamp)
            // DateTimeFormatter.ofPattern throws for an invalid pattern; that case is caught and
            // returns null.
            localDate?.format(DateTimeFormatter.ofPattern(pattern))
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Parses any date string (UTC timestamp or yyyy-MM-dd) and formats it
     * 
     * @param dateString The date string (can be UTC timestamp or yyyy-MM-dd)
     * @param pattern The output format pattern (default: "dd-MM-yyyy")
     * @return Formatted date string
     */
    fun parseAndFormatDate(dateString: String, pattern: String = "dd-MM-yyyy"): String {
        // Try parsing as UTC timestamp first
        formatUtcToLocalDate(dateString, pattern)?.let { return it }
        
        // Try parsing as yyyy-MM-dd
        return try {
            // Takes the leading "yyyy-MM-dd". Input shorter than 10 characters throws and falls
            // through to the raw text before 'T', which is not reformatted.
            val localDate = LocalDate.parse(dateString.substring(0, 10))
            localDate.format(DateTimeFormatter.ofPattern(pattern))
        } catch (e: Exception) {
            // If all parsing fails, return the date part before 'T' if it exists
            dateString.split("T")[0]
        }
    }
    
    /**
     * Extracts just the date part (yyyy-MM-dd) from a UTC timestamp
     * 
     * @param dateString The date string (can be UTC timestamp or yyyy-MM-dd)
     * @return Date in yyyy-MM-dd format
     */
    fun extractDatePart(dateString: String): String {
        return try {
            // If it's a UTC timestamp, convert to local date
            if (dateString.contains("T") && dateString.endsWith("Z")) {
                utcToLocalDate(dateString)?.format(DateTimeFormatter.ISO_LOCAL_DATE) 
                    ?: dateString.split("T")[0]
            } else {
                // Just take the date part before 'T'
                dateString.split("T")[0]
            }
        } catch (e: Exception) {
            dateString.split("T")[0]
        }
    }
    
    /**
     * Converts 24-hour time format to 12-hour format with AM/PM
     * 
     * @param timeString Time string in HH:mm format (e.g., "22:00", "14:30")
     * @return Formatted 12-hour time string (e.g., "10:00 PM", "2:30 PM")
     */
    fun formatTo12Hour(timeString: String): String {
        return try {
            // Accepts "HH:mm" or "HH:mm:ss"; a single-digit hour such as "9:00" fails and is
            // returned unchanged.
            val time = LocalTime.parse(timeString)
            // The AM/PM text comes from the default locale, so it can differ between devices.
            time.format(DateTimeFormatter.ofPattern("h:mm a"))
        } catch (e: Exception) {
            // If parsing fails, return original string
            timeString
        }
    }
    
    /**
     * Converts time range from 24-hour to 12-hour format
     * 
     * @param startTime Start time in HH:mm format (e.g., "22:00")
     * @param endTime End time in HH:mm format (e.g., "22:01")
     * @return Formatted time range (e.g., "10:00 PM - 10:01 PM")
     */
    fun formatTimeRange(startTime: String, endTime: String): String {
        return try {
            // Each side falls back to its own input on its own, e.g. "22:00" and "x" give "10:00
            // PM - x".
            val formattedStart = formatTo12Hour(startTime)
            val formattedEnd = formatTo12Hour(endTime)
            "$formattedStart - $formattedEnd"
        } catch (e: Exception) {
            "$startTime to $endTime"
        }
    }
}

package com.jalvolia.android.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

/**
 * Helper class for formatting currency in Indian format (XX,XX,XXX.00)
 */
object CurrencyHelper {
    
    /**
     * Formats a numeric amount to Indian currency format with Indian comma placement.
     * Format: XX,XX,XXX or X,XX,XXX for large amounts
     * Examples: 1234.56 → "1,234.56" | 123456.78 → "1,23,456.78" | 1234567 → "12,34,567"
     * 
     * This follows the Indian numbering system:
     * - First 3 digits from right: thousands place
     * - Every 2 digits after that: lakhs, crores, etc.
     * 
     * Hides .00 decimal places for cleaner display
     * 
     * @param amount The amount to format
     * @return Formatted string in Indian format (without decimals if .00, with decimals otherwise)
     */
    fun formatIndianCurrency(amount: Any): String {
        // Unparseable strings and unsupported types become 0.0 and therefore format as "0".
        val numericAmount = when (amount) {
            is Number -> amount.toDouble()
            is String -> amount.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
        // -0.0 == 0.0 is true, so negative zero also returns "0".
        if (numericAmount == 0.0) return "0"
        val isNegative = numericAmount < 0
        val absoluteAmount = abs(numericAmount)
        // Locale.US keeps "." as the decimal separator, so the split below works in every device
        // locale; the pattern has no grouping and rounds to two places using DecimalFormat's
        // default HALF_EVEN mode.
        val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        val formattedWithDecimals = decimalFormat.format(absoluteAmount)  // e.g., "1234567.89"
        val parts = formattedWithDecimals.split(".")
        val integerPart = parts[0]
        val decimalPart = if (parts.size > 1) parts[1] else "00"
        val formattedInteger = formatWithIndianCommas(integerPart)
        // Decimals are kept only when they are not "00", e.g. 1234567.5 gives "12,34,567.50" and
        // 1234567.0 gives "12,34,567". A nonzero amount that rounds to 0.00 gives "0", or "-0" if
        // it is negative.
        val formattedAmount = if (decimalPart != "00") {
            "$formattedInteger.$decimalPart"
        } else {
            formattedInteger
        }
        return if (isNegative) "-$formattedAmount" else formattedAmount
    }
    
    /**
     * Formats currency with rupee symbol.
     * 
     * @param amount The amount to format
     * @return Formatted string with ₹ symbol
     */
    fun formatIndianCurrencyWithSymbol(amount: Any): String {
        return "₹${formatIndianCurrency(amount)}"
    }
    
    /**
     * Applies Indian comma placement to an integer string.
     * 
     * Indian numbering system:
     * - Last 3 digits: hundreds
     * - Preceding 2 digits: thousands group
     * - Preceding 2 digits: lakhs group
     * - Preceding 2 digits: crores group
     * - And so on...
     * 
     * Example: 1234567 → "12,34,567" (12 is one group, 34 is second group, 567 is last 3 digits)
     *          123456 → "1,23,456"
     *          12345 → "12,345"
     *          1234 → "1,234"
     * 
     * @param integerString The integer part as string without commas
     * @return Formatted string with Indian comma placement
     */
    private fun formatWithIndianCommas(integerString: String): String {
        // For numbers less than 1000, no commas needed
        if (integerString.length <= 3) {
            return integerString
        }
        
        // Split into last 3 digits and the rest
        val lastThree = integerString.takeLast(3)
        val remaining = integerString.dropLast(3)
        
        // Format the remaining part in groups of 2 from right to left
        val formattedRemaining = StringBuilder()
        var count = 0
        
        // Walks the digits to the left of the last three from right to left, adding a comma before
        // every two digits already placed. For example, "1234567" leaves "1234", which becomes
        // "12,34", so the result is "12,34,567".
        for (i in remaining.length - 1 downTo 0) {
            if (count > 0 && count % 2 == 0) {
                formattedRemaining.insert(0, ",")
            }
            formattedRemaining.insert(0, remaining[i])
            count++
        }
        
        return "$formattedRemaining,$lastThree"
    }
    
    /**
     * Parses a formatted Indian currency string back to double.
     * Handles removing comma separators and currency symbols.
     * 
     * @param formattedAmount The formatted currency string
     * @return The numeric amount as a double
     */
    fun parseIndianCurrency(formattedAmount: String): Double {
        return try {
            // Remove currency symbol and all commas
            val cleaned = formattedAmount
                .replace("₹", "")
                .replace(",", "")
                .trim()
            // For example, "₹1,23,456.78" gives 123456.78. Unparseable text also gives 0.0, so a
            // real zero and bad input return the same value.
            cleaned.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }
    
    /**
     * Formats large amounts using abbreviated notation (K for thousands, L for lakhs, Cr for crores).
     * Amounts below one thousand use Indian comma placement.
     * 
     * Examples:
     * - 999 → "999"
     * - 12345 → "12.3K"
     * - 123456 → "1.2L"
     * - 1234567 → "12.3L"
     * - 12345678 → "1.2Cr"
     * 
     * @param amount The amount to format
     * @return Formatted string with appropriate abbreviation
     */
    fun formatCompactIndianCurrency(amount: Any): String {
        val numericAmount = when (amount) {
            is Number -> amount.toDouble()
            is String -> amount.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
        
        val absoluteAmount = abs(numericAmount)
        val isNegative = numericAmount < 0
        val sign = if (isNegative) "-" else ""
        
        return when {
            // 1 crore is 10,000,000 and 1 lakh is 100,000. For example, 1234567 / 100000 =
            // 12.34567, which gives "12.3L".
            absoluteAmount >= 10000000 -> { // >= 1 Crore
                val cr = absoluteAmount / 10000000
                "$sign${formatDecimal(cr)}Cr"
            }
            absoluteAmount >= 100000 -> { // >= 1 Lakh
                val l = absoluteAmount / 100000
                "$sign${formatDecimal(l)}L"
            }
            absoluteAmount >= 1000 -> { // >= 1 Thousand
                val k = absoluteAmount / 1000
                "$sign${formatDecimal(k)}K"
            }
            else -> formatIndianCurrency(amount)
        }
    }
    
    /**
     * Formats decimal numbers with one decimal place, removing .0 for whole numbers.
     */
    private fun formatDecimal(value: Double): String {
        // Whole quotients drop the decimal, e.g. 2000 gives 2.0 and then "2K". Other values are
        // rounded to one place with "." as the separator.
        return if (value % 1.0 == 0.0) {
            value.toInt().toString()
        } else {
            String.format(Locale.US, "%.1f", value)
        }
    }
}

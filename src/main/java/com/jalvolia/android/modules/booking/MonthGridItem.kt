/*
 * Draws one cell of the month grid from the month string at the given index. It parses the string
 * into a readable label. A click stores the month in selectedMonth and sets currentStep to 2, the
 * value the title and back button check for. Month cells keep one fixed background, and none is
 * shown as selected.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.YearMonth
import java.time.format.DateTimeFormatter

internal class MonthGridItem(
    private val items: List<String>,
    private val selectedMonth: MutableState<String?>,
    private val currentStep: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items.get(index)
        // Falls back to the raw value when it is not a valid year-month
        val monthLabel = try {
            // Parsing needs year-month text in yyyy-MM form; the label then shows the full month
            // name and a four-digit year.
            val yearMonth = YearMonth.parse(item)
            val monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy")
            yearMonth.format(monthFormatter)
        } catch (e: Exception) {
            item
        }
        // Cells are 1.5 times as wide as they are tall, unlike the square date cells.
        val modifier = Modifier.fillMaxWidth().aspectRatio(1.5F)
        // Rebuilt only when this cell's month string changes.
        val onClick = remember(item) {
            MonthCardClick(item, selectedMonth, currentStep)
        }
        Card(
            modifier = modifier.clickable(
                onClick = onClick,
                enabled = true
            ),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFF5F5F5)
            ),
            content = MonthCardContent(monthLabel)
        )
    }
}

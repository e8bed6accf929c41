/*
 * Draws one cell of the date grid from the date string at the given index. DateHelper supplies the
 * label. The colours come from comparing the date with the shared selectedDate state, and a click
 * writes the date into that same state. Cells that read the state then recompose, and the
 * highlight moves.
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
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.DateHelper

internal class DateGridItem(
    private val items: List<String>,
    private val selectedDate: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items.get(index)
        // The dd MMM pattern gives a two-digit day and a short month name.
        val formattedLabel = DateHelper.parseAndFormatDate(
            item,
            "dd MMM"
        )
        // Uses plain string equality, so a null selection highlights no cell.
        val isSelected = item == selectedDate.value
        val modifier = Modifier.fillMaxWidth().aspectRatio(1F)
        // Keyed on item, so the click object is rebuilt only when this cell shows a different
        // date.
        val onClick = remember(item) {
            DateCardClick(item, selectedDate)
        }
        Card(
            modifier = modifier.clickable(
                onClick = onClick,
                enabled = true
            ),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) {
                    templeAppColorScheme.primary
                } else {
                    Color(0xFFF5F5F5)
                }
            ),
            content = DateCardContent(isSelected, formattedLabel)
        )
    }
}

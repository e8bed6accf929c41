/*
 * Builds the content lambda for one month card: the month label, centred in a box that fills the
 * card.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Month card content
internal fun MonthCardContent(
    monthLabel: String
): @Composable ColumnScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The label arrives ready to show, either formatted or the raw value if parsing failed, so
        // no formatting is done here.
        Text(text = monthLabel, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

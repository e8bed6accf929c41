/*
 * Builds the content lambda for one date card: a centred label that is bold and white when the
 * date is selected, and normal black text otherwise.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Date card content
internal fun DateCardContent(
    isSelected: Boolean,
    formattedLabel: String?
): @Composable ColumnScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A null formatted label shows as empty text, so the card still renders and stays
        // clickable.
        Text(
            text = formattedLabel ?: "",
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            color = if (isSelected) Color.White else Color.Black
        )
    }
}

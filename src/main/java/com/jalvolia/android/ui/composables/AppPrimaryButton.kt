/*
 * Draws a 54 dp primary button with centred medium-weight text on a vertical gradient, orange when
 * enabled and grey when disabled. The Material button's own container is transparent in both
 * states and its padding is removed. This lets the gradient show edge to edge, painted both behind
 * the button and in a full-size inner box.
 */
package com.jalvolia.android.ui.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AppPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Built once per composition and shared by both background layers, so the two always match.
    val gradient = if (enabled) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFAF5A),
                Color(0xFFF29533)
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFB0B0B0),
                Color(0xFF808080)
            )
        )
    }

    // The background uses the same 9 dp rounded shape as the button, so no gradient shows past the
    // rounded corners.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(54.dp)
            .background(gradient, RoundedCornerShape(9.dp)),
        enabled = enabled,
        shape = RoundedCornerShape(9.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // With zero content padding, this box covers the whole button and repaints the gradient
        // over the content area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradient, RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = if (enabled) Color.Black else Color(0xFF606060),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

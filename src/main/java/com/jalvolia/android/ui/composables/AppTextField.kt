/*
 * A stateless outlined text field for the booking forms: value and onValueChange pass straight
 * through, and only the shape and colours are fixed.
 */
package com.jalvolia.android.ui.composables

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Text field for the light booking forms; required labels end in "*"
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    labelText: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    errorText: String? = null,
    singleLine: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default
) {
    // isError and errorText are independent, so a caller must set both to get a red field with a
    // message. A null errorText leaves out the supporting slot entirely. singleLine defaults to
    // true; pass false to let the text wrap.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(labelText) },
        supportingText = errorText?.let { { Text(it) } },
        isError = isError,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color(0xFFF7F8F9),
            unfocusedContainerColor = Color(0xFFF7F8F9),
            focusedBorderColor = Color(0xFF9799B7),
            unfocusedBorderColor = Color(0xFF9799B7).copy(alpha = 0.4f)
        )
    )
}

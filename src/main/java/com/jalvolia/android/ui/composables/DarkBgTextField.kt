/*
 * A single-line outlined field for dark backgrounds: text, label, border and cursor are white,
 * with a dimmer unfocused label, border and supporting text. Every input passes through except
 * keyboardOptions, which capitalize can replace with word capitalization.
 */
package com.jalvolia.android.ui.composables

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

// Text field with light text for the dark auth backgrounds
@Composable
fun DarkBgTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    readOnly: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
    capitalize: Boolean = false
) {
    // singleLine is fixed to true, so callers cannot make this field wrap. Only the unfocused
    // supporting-text colour is overridden; the focused and error states keep the Material
    // defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        label = { Text(label) },
        trailingIcon = trailingIcon,
        supportingText = supportingText?.let { { Text(it) } },
        isError = isError,
        visualTransformation = visualTransformation,
        // Only plain text fields are capitalized; email, phone and password keep their own options
        keyboardOptions = if (capitalize && keyboardOptions == KeyboardOptions.Default) {
            // For example, capitalize = true with the default options gives
            // KeyboardOptions(capitalization = Words), with every other option left at its
            // constructor default.
            KeyboardOptions(capitalization = KeyboardCapitalization.Words)
        } else {
            // Options supplied by the caller win even when capitalize is true, e.g. an email
            // keyboard stays uncapitalized; put the capitalization into those options to get both.
            keyboardOptions
        },
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedLabelColor = Color.White,
            unfocusedLabelColor = Color.White.copy(alpha = 0.7f),
            focusedBorderColor = Color.White,
            unfocusedBorderColor = Color.White.copy(alpha = 0.5f),
            cursorColor = Color.White,
            unfocusedSupportingTextColor = Color.White.copy(alpha = 0.7f)
        )
    )
}

/*
 * A selector styled like AppTextField: a read-only outlined field anchors an exposed menu. The
 * open or closed flag lives in local remembered state, while the chosen value is owned by the
 * caller through value and onValueChange. Tapping the field toggles the menu, and choosing an item
 * reports it and closes the menu.
 */
package com.jalvolia.android.ui.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Read-only field that picks one of the given options
@Composable
fun AppDropdown(
    value: String,
    onValueChange: (String) -> Unit,
    labelText: String,
    options: List<String>,
    isError: Boolean = false,
    errorText: String? = null,
    modifier: Modifier = Modifier
) {
    // This flag is local to the call site and resets to closed if the composable leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier
    ) {
        // Typing is turned off, so the text only changes when the caller passes a new value after
        // onValueChange. PrimaryNotEditable makes a tap open the menu instead of a keyboard.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(labelText) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            supportingText = errorText?.let { { Text(it) } },
            isError = isError,
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0xFFF7F8F9),
                unfocusedContainerColor = Color(0xFFF7F8F9),
                focusedBorderColor = Color(0xFF9799B7),
                unfocusedBorderColor = Color(0xFF9799B7).copy(alpha = 0.4f)
            ),
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // An empty options list opens an empty menu. Duplicate strings show twice and report
            // the same value.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

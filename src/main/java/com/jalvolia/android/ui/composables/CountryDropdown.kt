/*
 * Renders a tappable field that shows the current selection, or a placeholder label, and opens a
 * dialog with a search box and a filtered, scrollable list when tapped. SearchableDropdown holds
 * the open flag and the search text as remembered state. It passes them to
 * DropdownDialogCardContent as a getter and setter lambdas, so the dialog body reads and resets
 * the query without owning it. Picking a row calls the caller's callback, clears the query and
 * closes the dialog, and dismissing the dialog also clears the query. CountryDropdown fixes the
 * item type to Country and forwards every argument by position.
 */
package com.jalvolia.android.ui.composables

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.jalvolia.android.data.Country

/**
 * Generic searchable picker. It never stores the chosen item itself: the field shows whatever
 * selectedOption the caller passes, so the caller must feed the value from onOptionSelected back
 * in for the display to change.
 */
@Composable
fun <T> SearchableDropdown(
    modifier: Modifier = Modifier,
    label: String,
    options: List<T>,
    selectedOption: T?,
    onOptionSelected: (T) -> Unit,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    isError: Boolean = false,
    supportingText: String? = null,
    getOptionLabel: (T) -> String = { it.toString() }
) {
    // True while the selection dialog is shown. Either click target sets it, and selecting or
    // dismissing clears it.
    var expanded by remember { mutableStateOf(false) }
    // Kept here rather than in the dialog body so it is reset from both the dismiss path and the
    // row click path.
    var searchQuery by remember { mutableStateOf("") }
    var isFocused by remember { mutableStateOf(false) }

    val backgroundColor = Color(0xFFF7F8F9)
    // An error overrides focus. Otherwise the same colour at 40% alpha is used as the resting
    // border.
    val borderColor = when {
        isError -> Color.Red
        isFocused -> Color(0xFF9799B7)
        else -> Color(0xFF9799B7).copy(alpha = 0.4f)
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor, RoundedCornerShape(8.dp))
                .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                .clickable(enabled = enabled && !isLoading) {
                    // The whole padded box is a click target, but it opens the dialog only when
                    // enabled and not loading.
                    Log.d("CountryDropdown", "Box clicked, opening dialog")
                    expanded = true
                }
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 makes the text take the remaining width, which keeps the arrow or
                // spinner pinned to the right end.
                Column(modifier = Modifier.weight(1f)) {
                    // With no selection, the label doubles as a grey placeholder. Otherwise the
                    // mapped option text is shown, turning grey when disabled.
                    if (selectedOption == null) {
                        Text(
                            text = label,
                            color = Color(0xFF8391A1),
                            fontSize = 16.sp
                        )
                    } else {
                        Text(
                            text = getOptionLabel(selectedOption),
                            color = if (enabled) Color.Black else Color.Gray,
                            fontSize = 16.sp
                        )
                    }
                }

                Spacer(Modifier.width(8.dp))

                // While loading, the spinner replaces the arrow, so the only remaining click
                // target is the box, which is also disabled.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(4.dp),
                        color = Color(0xFF9799B7),
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Dropdown",
                        modifier = Modifier.clickable(enabled = enabled && !isLoading) {
                            Log.d("CountryDropdown", "Arrow icon clicked, opening dialog")
                            expanded = true
                        },
                        tint = Color(0xFF9799B7)
                    )
                }
            }
        }

        // Helper text
        if (!supportingText.isNullOrEmpty()) {
            // Shown only for a non-null, non-empty text, and red when isError is set.
            Text(
                text = supportingText,
                modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                color = if (isError) Color.Red else Color.Gray,
                fontSize = 12.sp
            )
        }

        // Dialog for country list
        if (expanded) {
            // Dismissing by tapping outside or pressing back clears the query, so the next open
            // starts with the full list.
            Dialog(
                onDismissRequest = {
                    expanded = false
                    searchQuery = ""
                }
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) {
                    // The query is passed as a getter and a setter so the child always reads the
                    // parent's current state.
                    DropdownDialogCardContent(
                        label = label,
                        options = options,
                        optionToString = getOptionLabel,
                        onOptionSelected = onOptionSelected,
                        searchQuery = { searchQuery },
                        updateSearchQuery = { searchQuery = it },
                        closeDialog = { expanded = false }
                    )
                }
            }
        }
    }
}

/**
 * Defaults the shown text to countriesName. errorText maps onto supportingText.
 */
@Composable
fun CountryDropdown(
    modifier: Modifier = Modifier,
    labelText: String,
    countries: List<Country>,
    selectedCountry: Country?,
    onCountrySelected: (Country) -> Unit,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    isError: Boolean = false,
    errorText: String? = null,
    optionToString: (Country) -> String = { it.countriesName }
) = SearchableDropdown(
    modifier, labelText, countries, selectedCountry, onCountrySelected,
    enabled, isLoading, isError, errorText, optionToString
)

/**
 * Recomputes the filter on each recomposition, so every keystroke narrows the list.
 */
@Composable
private fun <T> DropdownDialogCardContent(
    label: String,
    options: List<T>,
    optionToString: (T) -> String,
    onOptionSelected: (T) -> Unit,
    searchQuery: () -> String,
    updateSearchQuery: (String) -> Unit,
    closeDialog: () -> Unit
) {
    // Case-insensitive substring match. An empty query matches everything, and "ger" keeps both
    // "Germany" and "Algeria". If nothing matches, only the search field is shown.
    val filteredOptions = options.filter {
        optionToString(it).contains(searchQuery(), ignoreCase = true)
    }
    Column(modifier = Modifier.padding(16.dp)) {
        // The label drops trailing asterisks, so "Country*" becomes "Search Country".
        OutlinedTextField(
            value = searchQuery(),
            onValueChange = updateSearchQuery,
            label = { Text("Search ${label.trimEnd('*')}") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Caps the list at 400dp so long option lists scroll inside the dialog instead of growing
        // it.
        LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
            items(filteredOptions) { option ->
                Text(
                    text = optionToString(option),
                    fontSize = 16.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The callback runs first, then the query is cleared and the dialog
                            // closed.
                            onOptionSelected(option)
                            updateSearchQuery("")
                            closeDialog()
                        }
                        .padding(vertical = 12.dp)
                )
            }
        }
    }
}

/**
 * Builds a label with a red asterisk. The text is split on "*": the first part is plain, one red
 * asterisk follows, then only the second part. For example, "Country*" gives "Country" plus a red
 * "*". "A*B*C" gives "A", a red "*" and "B", with "C" dropped. Text without an asterisk comes back
 * unchanged.
 */
private fun createLabelWithRedAsterisk(text: String): AnnotatedString {
    return buildAnnotatedString {
        val parts = text.split("*")
        append(parts[0])
        if (parts.size > 1) {
            withStyle(SpanStyle(color = Color.Red)) {
                append("*")
            }
            if (parts[1].isNotEmpty()) {
                append(parts[1])
            }
        }
    }
}

/*
 * Renders a scrollable sign-up form that collects name, email, mobile number, birth date, gender,
 * a linked country, state and city choice, and a password, checks it locally, then posts it to the
 * register endpoint. Every input value, error message and loaded location list is a remembered
 * MutableState inside RegistrationScreen. validateForm and the register response both write into
 * the error holders, and the fields read them back as supporting text. Location lists load as a
 * chain: countries once on entry, states after a country is picked, cities after a state is
 * picked. A successful registration hands the entered email to onRegisterClicked.
 */
package com.jalvolia.android.modules.auth

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.R
import com.jalvolia.android.data.City
import com.jalvolia.android.data.CityResponse
import com.jalvolia.android.data.Country
import com.jalvolia.android.data.CountryResponse
import com.jalvolia.android.data.RegisterResponse
import com.jalvolia.android.data.State
import com.jalvolia.android.data.StateResponse
import com.jalvolia.android.ui.composables.DarkBgTextField
import com.jalvolia.android.ui.composables.SearchableDropdown
import com.jalvolia.android.ui.theme.DGSAASAppTheme
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the whole form. It takes two navigation callbacks: onRegisterClicked runs only after the
 * server accepts the registration and receives the email that was typed, and onLoginClicked is
 * wired straight to the login link at the bottom.
 */
@Composable
fun RegistrationScreen(
    onRegisterClicked: (email: String) -> Unit,
    onLoginClicked: () -> Unit
) {
    val context = LocalContext.current
    // This one instance serves the country, state and city lookups and the register post. Each
    // call delivers its result to a callback, and those callbacks write back into the state
    // holders below.
    val networkLayer = NetworkLayer(context)
    // Drives two things: the Register button's enabled flag and the full-screen spinner drawn at
    // the end. It turns true just before the register post and false first thing in that post's
    // callback, whatever the outcome.
    val isLoading = remember { mutableStateOf(false) }

    // Form fields
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    // Stays in yyyy-MM-dd, the pattern isValidDate parses and the request sends. The dd-MM-yyyy
    // text shown in the field is derived from it on each composition.
    val dob = remember { mutableStateOf("") } // Format: yyyy-MM-dd
    // Holds the label exactly as listed in genderOptions, for example "Female". It is lowercased
    // only when the request is built, so "female" is sent.
    val gender = remember { mutableStateOf("") } // Male/Female/Other
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // A null selection means nothing is picked. validateForm reports null as missing, and the
    // state and city dropdowns stay disabled until their parent selection is non-null.
    val selectedCountry = remember { mutableStateOf<Country?>(null) }
    val selectedState = remember { mutableStateOf<State?>(null) }
    val selectedCity = remember { mutableStateOf<City?>(null) }

    // Location data
    val countries = remember { mutableStateOf<List<Country>>(emptyList()) }
    // The state and city lists start empty. They are emptied again whenever their parent selection
    // changes, so an old list is never offered under a new parent.
    val states = remember { mutableStateOf<List<State>>(emptyList()) }
    val cities = remember { mutableStateOf<List<City>>(emptyList()) }
    // Each flag covers one request. It is set just before that request, cleared first in its
    // callback on every outcome, and disables its own dropdown while true.
    val isLoadingCountries = remember { mutableStateOf(false) }
    val isLoadingStates = remember { mutableStateOf(false) }
    val isLoadingCities = remember { mutableStateOf(false) }

    // Validation states
    val nameError = remember { mutableStateOf("") }
    // An empty string means no error. A non-empty string both marks the field as in error and
    // becomes its supporting text.
    val emailError = remember { mutableStateOf("") }
    val mobileError = remember { mutableStateOf("") }
    val dobError = remember { mutableStateOf("") }
    val genderError = remember { mutableStateOf("") }
    val countryError = remember { mutableStateOf("") }
    val stateError = remember { mutableStateOf("") }
    val cityError = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    val confirmPasswordError = remember { mutableStateOf("") }

    // Dropdown expanded states
    val genderDropdownExpanded = remember { mutableStateOf(false) }

    // These labels are the only values the gender menu can put into gender.value.
    val genderOptions = listOf("Male", "Female", "Other")

    // Fetch countries on screen load
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs this block once when the screen enters composition,
        // not on later recompositions, so countries are requested a single time per visit.
        isLoadingCountries.value = true
        networkLayer.get("/locations/countries", CountryResponse::class.java) { result ->
            isLoadingCountries.value = false
            when (result) {
                is NetworkResult.Success -> {
                    // The response wraps its list in a data field. That inner list replaces the
                    // countries offered by the country dropdown.
                    countries.value = result.data.data
                }

                is NetworkResult.Error,
                is NetworkResult.Exception -> {
                    // On failure the countries list keeps its previous value, which is empty on
                    // this first load. In that case the country dropdown has no options until the
                    // screen is composed afresh.
                    Toast.makeText(context, "Failed to load countries. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Layers the background pattern under the scrolling form. The loading overlay is emitted after
    // this Box, so it is drawn above it.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Decorative background image, so it has no content description. FillHeight scales it to
        // the screen height.
        Image(
            painterResource(R.drawable.blue_bg_pattern),
            null,
            Modifier.fillMaxSize(),
            contentScale = ContentScale.FillHeight
        )
        // Padding is applied before verticalScroll, so the 32dp margins stay fixed while the
        // content scrolls inside them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp, vertical = 32.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Logo image stretched to the column width, inset 16dp on the top and sides.
            Image(
                painter = painterResource(R.drawable.dg_text_only_white),
                contentDescription = "Dagdusheth Ganapati Logo",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            )

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                "Create New Account",
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = templeAppColorScheme.primary,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Name Field
            DarkBgTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = "Full Name",
                modifier = Modifier.fillMaxWidth(),
                isError = nameError.value.isNotEmpty(),
                supportingText = if (nameError.value.isNotEmpty()) nameError.value else null,
                capitalize = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Email Field
            DarkBgTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = "Email",
                isError = emailError.value.isNotEmpty(),
                supportingText = if (emailError.value.isNotEmpty()) emailError.value else null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                capitalize = true
            )

            // The mobile field below keeps only the characters for which isDigit is true. Typing
            // "98 76-54" stores "987654", so validateForm's length check counts digits only.
            Spacer(modifier = Modifier.height(16.dp))

            // Mobile Field
            DarkBgTextField(
                value = mobile.value,
                onValueChange = { mobile.value = it.filter { char -> char.isDigit() } },
                label = "Mobile Number",
                modifier = Modifier.fillMaxWidth(),
                isError = mobileError.value.isNotEmpty(),
                supportingText = if (mobileError.value.isNotEmpty()) mobileError.value else null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                capitalize = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Date of Birth Field (with calendar icon)
            var showDatePicker by remember { mutableStateOf(false) }
            // Display date in dd-MM-yyyy format if available
            val displayDob = if (dob.value.isNotEmpty()) {
                // Any parse or format failure falls back to an empty display string. The stored
                // dob value itself is left unchanged.
                try {
                    // Converts the stored form for display. For example "2001-03-09" becomes
                    // "09-03-2001".
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val date = inputFormat.parse(dob.value)
                    SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date!!)
                } catch (_: Exception) {
                    ""
                }
            } else {
                ""
            }
            // The field is read-only and ignores text changes. In the code shown, the only way to
            // open the date picker is the calendar icon's click handler, which sets
            // showDatePicker.
            DarkBgTextField(
                value = displayDob,
                onValueChange = {},
                label = "Date of Birth",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                isError = dobError.value.isNotEmpty(),
                supportingText = if (dobError.value.isNotEmpty()) dobError.value else null,
                trailingIcon = {
                    Icon(
                        imageVector = Icons.Default.DateRange,
                        contentDescription = "Select Date",
                        modifier = Modifier.clickable { showDatePicker = true },
                        tint = Color.White
                    )
                },
                capitalize = true
            )

            // Date Picker Dialog
            if (showDatePicker) {
                // The state is created only while the dialog is showing, with no initial date.
                // Each time the dialog opens it starts with no day selected.
                val datePickerState = rememberDatePickerState(
                    selectableDates = object : SelectableDates {
                        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                            // Compares the UTC-midnight timestamp the picker gives for a day with
                            // the current time. Today's midnight has already passed, so today can
                            // be chosen, and every later day cannot.
                            return utcTimeMillis <= System.currentTimeMillis() // Disable future dates
                        }
                    }
                )

                // The OK handler acts only when a day is selected. With no selection, pressing OK
                // neither sets dob nor closes the dialog. Dismissing or pressing Cancel closes it
                // and leaves dob as it was.
                DatePickerDialog(
                    onDismissRequest = { showDatePicker = false },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                datePickerState.selectedDateMillis?.let { millis ->
                                    val date = java.util.Date(millis)
                                    // Formatting in UTC keeps the chosen day intact. The picker's
                                    // value for 9 March 2001 formats as "2001-03-09". In a zone
                                    // behind UTC, formatting with the device zone would give
                                    // "2001-03-08".
                                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    // The picker reports the selected day as UTC midnight
                                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                                    // Storing yyyy-MM-dd here is what lets isValidDate accept the
                                    // value and the display code convert it.
                                    dob.value = sdf.format(date)
                                    showDatePicker = false
                                }
                            }
                        ) {
                            Text("OK")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDatePicker = false }) {
                            Text("Cancel")
                        }
                    }
                ) {
                    // The picker shares datePickerState with the OK button, which reads
                    // selectedDateMillis from it.
                    DatePicker(state = datePickerState)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The menu box is given the full width, so the anchored field and the menu span the
            // form.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // Expansion lives in genderDropdownExpanded. The box flips it through
                // onExpandedChange when the anchored field is tapped.
                ExposedDropdownMenuBox(
                    expanded = genderDropdownExpanded.value,
                    onExpandedChange = { genderDropdownExpanded.value = it },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // menuAnchor makes this read-only field the anchor, so the menu opens beneath
                    // it. The trailing arrow also toggles expansion directly and shows up or down
                    // to match.
                    DarkBgTextField(
                        value = gender.value,
                        onValueChange = {},
                        label = "Gender",
                        modifier = Modifier
                            .fillMaxWidth()
                            .menuAnchor(),
                        readOnly = true,
                        isError = genderError.value.isNotEmpty(),
                        supportingText = if (genderError.value.isNotEmpty()) genderError.value else null,
                        trailingIcon = {
                            Icon(
                                imageVector = if (genderDropdownExpanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                                contentDescription = null,
                                modifier = Modifier.clickable { genderDropdownExpanded.value = !genderDropdownExpanded.value },
                                tint = Color.White
                            )
                        },
                        capitalize = true
                    )

                    // Lists the gender options. Picking one stores it and closes the menu, while
                    // an outside tap only closes the menu and leaves the value unchanged.
                    ExposedDropdownMenu(
                        expanded = genderDropdownExpanded.value,
                        onDismissRequest = { genderDropdownExpanded.value = false }
                    ) {
                        genderOptions.forEach { genderOption ->
                            DropdownMenuItem(
                                text = { Text(genderOption) },
                                onClick = {
                                    gender.value = genderOption
                                    genderDropdownExpanded.value = false
                                }
                            )
                        }
                    }
                }
            }

            // Separates personal details from location. The country dropdown below is disabled and
            // shows a loading state while the country request runs, and it labels options by
            // countriesName.
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp, horizontal = 0.dp)
            )

            // Country Dropdown
            SearchableDropdown(
                label = "Country",
                options = countries.value,
                selectedOption = selectedCountry.value,
                onOptionSelected = { country ->
                    selectedCountry.value = country
                    // Fetch states for selected country
                    if (country.countriesName.isNotEmpty()) {
                        // Only a country with a non-empty name resets and refetches. Picking one
                        // is stored first, which is why the checks come after. A nameless country
                        // is stored but triggers nothing, so earlier state and city data stay.
                        isLoadingStates.value = true
                        // The lists and selections below the country are cleared before the
                        // request. This stops a state or city from an earlier country staying
                        // selected alongside the new one.
                        states.value = emptyList()
                        selectedState.value = null
                        selectedCity.value = null
                        cities.value = emptyList()

                        // The country name goes in the query string percent-encoded, so "United
                        // States" is sent as "United%20States".
                        networkLayer.get(
                            "/locations/states?country=${Uri.encode(country.countriesName)}",
                            StateResponse::class.java
                        ) { result ->
                            isLoadingStates.value = false
                            when (result) {
                                is NetworkResult.Success -> {
                                    // The inner data list becomes the state options. Nothing is
                                    // auto-selected, so the user must pick a state before cities
                                    // load.
                                    states.value = result.data.data
                                }

                                is NetworkResult.Error,
                                is NetworkResult.Exception -> {
                                    // On failure states stays empty, which leaves the state
                                    // dropdown with no options. The selected country is kept.
                                    Toast.makeText(
                                        context,
                                        "Failed to load states. Please try again.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                },
                enabled = !isLoadingCountries.value,
                isLoading = isLoadingCountries.value,
                isError = countryError.value.isNotEmpty(),
                supportingText = if (countryError.value.isNotEmpty()) countryError.value else null,
                getOptionLabel = { it.countriesName }
            )

            // The state dropdown below is enabled only after a country is chosen and while no
            // state request is pending, and it labels options by statesName.
            Spacer(modifier = Modifier.height(16.dp))

            // State Dropdown
            SearchableDropdown(
                label = "State",
                options = states.value,
                selectedOption = selectedState.value,
                onOptionSelected = { state ->
                    selectedState.value = state
                    if (state.statesName.isNotEmpty()) {
                        // Picking a state clears only the city level. The country selection is
                        // kept, and only a non-empty state name triggers the fetch.
                        isLoadingCities.value = true
                        cities.value = emptyList()
                        selectedCity.value = null

                        // The query carries just the encoded state name. For example "Tamil Nadu"
                        // becomes "Tamil%20Nadu", with no country included.
                        networkLayer.get(
                            "/locations/cities?state=${Uri.encode(state.statesName)}",
                            CityResponse::class.java
                        ) { result ->
                            isLoadingCities.value = false
                            when (result) {
                                is NetworkResult.Success -> {
                                    // The inner data list replaces the city options offered by the
                                    // city dropdown.
                                    cities.value = result.data.data
                                }

                                is NetworkResult.Error,
                                is NetworkResult.Exception -> {
                                    // On failure cities stays empty, so no city can be chosen
                                    // until another state is picked and its request succeeds.
                                    Toast.makeText(
                                        context,
                                        "Failed to load cities. Please try again.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                },
                enabled = selectedCountry.value != null && !isLoadingStates.value,
                isLoading = isLoadingStates.value,
                isError = stateError.value.isNotEmpty(),
                supportingText = if (stateError.value.isNotEmpty()) stateError.value else null,
                getOptionLabel = { it.statesName }
            )

            // The city dropdown below only stores the pick and starts no request. It is enabled
            // once a state is chosen and the city request has finished.
            Spacer(modifier = Modifier.height(16.dp))

            // City Dropdown
            SearchableDropdown(
                label = "City",
                options = cities.value,
                selectedOption = selectedCity.value,
                onOptionSelected = { city -> selectedCity.value = city },
                enabled = selectedState.value != null && !isLoadingCities.value,
                isLoading = isLoadingCities.value,
                isError = cityError.value.isNotEmpty(),
                supportingText = if (cityError.value.isNotEmpty()) cityError.value else null,
                getOptionLabel = { it.citiesName }
            )

            // Separates the location section from the password fields.
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp, horizontal = 0.dp)
            )

            // Password Field
            DarkBgTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                isError = passwordError.value.isNotEmpty(),
                supportingText = if (passwordError.value.isNotEmpty()) passwordError.value else null,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                capitalize = true
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Confirm Password Field
            val controller = LocalSoftwareKeyboardController.current
            // The Done action on this field only hides the soft keyboard through the controller,
            // which may be null. It does not submit the form; only the Register button does.
            DarkBgTextField(
                value = confirmPassword.value,
                onValueChange = { confirmPassword.value = it },
                label = "Confirm Password",
                modifier = Modifier.fillMaxWidth(),
                isError = confirmPasswordError.value.isNotEmpty(),
                supportingText = if (confirmPasswordError.value.isNotEmpty()) confirmPasswordError.value else null,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { controller?.hide() }),
                capitalize = true
            )

            // The Register button below validates everything first. Only a fully valid form turns
            // on the spinner and sends the request.
            Spacer(modifier = Modifier.height(24.dp))

            // Register Button
            Button(
                onClick = {
                    // Validate all fields
                    if (!validateForm(
                            nameError, emailError, mobileError, dobError, genderError,
                            countryError, stateError, cityError, passwordError, confirmPasswordError,
                            name, email, mobile, dob, gender, selectedCountry, selectedState,
                            selectedCity, password, confirmPassword
                        )
                    ) {
                        // By this point validateForm has already filled every failing field's
                        // error text. The toast just points the user to those messages.
                        Toast.makeText(context, "Please fix the errors in the form", Toast.LENGTH_SHORT).show()
                        // Returning here leaves isLoading false, so the button stays enabled and
                        // no request is sent.
                        return@Button
                    }

                    isLoading.value = true

                    // Prepare data
                    val genderValue = gender.value.lowercase()
                    val countryName = selectedCountry.value?.countriesName ?: ""
                    val stateName = selectedState.value?.statesName ?: ""
                    val cityName = selectedCity.value?.citiesName ?: ""

                    val registerData = mapOf(
                        "name" to name.value,
                        "email" to email.value,
                        "mobile" to mobile.value,
                        "dob" to dob.value,
                        "gender" to genderValue,
                        "country" to countryName,
                        "state" to stateName,
                        "city" to cityName,
                        "password" to password.value,
                        "password_confirmation" to confirmPassword.value
                    )

                    // Make registration API call
                    networkLayer.post(
                        endpoint = "/register",
                        body = registerData,
                        responseType = RegisterResponse::class.java
                    ) { result ->
                        isLoading.value = false
                        // The three branches cover the result kinds used in this file: success, a
                        // server error with an optional body, and an exception.
                        when (result) {
                            is NetworkResult.Success -> {
                                // The long toast is shown before navigating away, so it stays
                                // visible on the next screen.
                                Toast.makeText(
                                    context,
                                    "Registration successful! Please check your email for verification code",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Passes the email exactly as typed, untrimmed, to the caller.
                                onRegisterClicked(email.value)
                            }

                            is NetworkResult.Error -> {
                                // Uses the server's message when the body has one, otherwise a
                                // fixed fallback text.
                                val errorMessage = result.errorResponse?.message ?: "Registration failed. Please try again."
                                // Maps request keys to lists of messages, and only the first
                                // message per key is shown. Every field below is assigned, so a
                                // field the server did not name is cleared. For example, errors
                                // containing only "email" leave the other nine holders empty.
                                val errors = result.errorResponse?.errors

                                // Set field-specific errors
                                nameError.value = errors?.get("name")?.firstOrNull() ?: ""
                                emailError.value = errors?.get("email")?.firstOrNull() ?: ""
                                mobileError.value = errors?.get("mobile")?.firstOrNull() ?: ""
                                passwordError.value = errors?.get("password")?.firstOrNull() ?: ""
                                // The keys match those in registerData, including
                                // "password_confirmation" for the second password field.
                                confirmPasswordError.value = errors?.get("password_confirmation")?.firstOrNull() ?: ""
                                dobError.value = errors?.get("dob")?.firstOrNull() ?: ""
                                genderError.value = errors?.get("gender")?.firstOrNull() ?: ""
                                countryError.value = errors?.get("country")?.firstOrNull() ?: ""
                                stateError.value = errors?.get("state")?.firstOrNull() ?: ""
                                cityError.value = errors?.get("city")?.firstOrNull() ?: ""

                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            }

                            is NetworkResult.Exception -> {
                                // Shows the exception's own message when present. The field errors
                                // are left as they were.
                                val errorMessage = result.e.message ?: "Network error. Please check your connection."
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = templeAppColorScheme.primary,
                    contentColor = Color.Black,
                )
            ) {
                // The label fills the button and is centred, inset 16dp on each side.
                Text("Register", Modifier.fillMaxWidth().padding(horizontal = 16.dp), textAlign = TextAlign.Center)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Login Navigation
            TextButton(
                onClick = onLoginClicked,
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = Color.Transparent,
                    contentColor = templeAppColorScheme.primary
                )
            ) {
                // Tapping this calls onLoginClicked directly, with no checks and no request.
                Text("Already have an account? Login")
            }

            // Adds 300dp of empty space after the login link, extending how far the column can
            // scroll.
            Spacer(
                modifier = Modifier
                    .height(300.dp)
            )

        }
    }

    // Show loading indicator over entire screen
    if (isLoading.value) {
        // Drawn after the form, so the spinner appears above it. This Box has no input handling of
        // its own; it is the button's enabled flag that blocks a second submission.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Uses the theme's tertiary colour so the spinner stands out against the form.
            CircularProgressIndicator(
                color = templeAppColorScheme.tertiary
            )
        }
    }
}

// Helper function to validate the entire form
private fun validateForm(
    nameError: MutableState<String>,
    emailError: MutableState<String>,
    mobileError: MutableState<String>,
    dobError: MutableState<String>,
    genderError: MutableState<String>,
    countryError: MutableState<String>,
    stateError: MutableState<String>,
    cityError: MutableState<String>,
    passwordError: MutableState<String>,
    confirmPasswordError: MutableState<String>,
    name: MutableState<String>,
    email: MutableState<String>,
    mobile: MutableState<String>,
    dob: MutableState<String>,
    gender: MutableState<String>,
    selectedCountry: MutableState<Country?>,
    selectedState: MutableState<State?>,
    selectedCity: MutableState<City?>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>
): Boolean {
    // Every check runs without returning early, and each failure sets isValid to false. One press
    // therefore reveals all problems at once.
    var isValid = true

    // Clear all errors first
    nameError.value = ""
    // Together with the name reset above, these resets also remove messages that came from an
    // earlier server error. After this pass, only problems found now stay visible.
    emailError.value = ""
    mobileError.value = ""
    dobError.value = ""
    genderError.value = ""
    countryError.value = ""
    stateError.value = ""
    cityError.value = ""
    passwordError.value = ""
    confirmPasswordError.value = ""

    // Name validation
    if (name.value.trim().isEmpty()) {
        // Trimming means a name made only of spaces counts as missing.
        nameError.value = "Name is required"
        isValid = false
    }

    // Email validation
    if (email.value.trim().isEmpty()) {
        // A blank email gets the required message. A non-blank one is passed untrimmed to
        // Common.isValidEmail.
        emailError.value = "Email is required"
        isValid = false
    } else if (!Common.isValidEmail(email.value)) {
        emailError.value = "Please enter a valid email address"
        isValid = false
    }

    // Mobile validation
    if (mobile.value.trim().isEmpty()) {
        mobileError.value = "Mobile number is required"
        isValid = false
    } else if (mobile.value.length < 10) {
        // The length is taken from the digits-only value, with no upper bound. "98765" (5) fails
        // and "9876543210" (10) passes.
        mobileError.value = "Please enter a valid mobile number"
        isValid = false
    }

    // DOB validation
    if (dob.value.trim().isEmpty()) {
        dobError.value = "Date of birth is required"
        isValid = false
    } else if (!isValidDate(dob.value)) {
        // The value is non-blank here, so this message means isValidDate rejected it as unparsable
        // or not in the past.
        dobError.value = "Please enter a valid date (YYYY-MM-DD)"
        isValid = false
    }

    // Gender validation
    if (gender.value.trim().isEmpty()) {
        // Gender can only come from the menu, so this fires only when nothing was picked.
        genderError.value = "Gender is required"
        isValid = false
    }

    // Country validation
    if (selectedCountry.value == null) {
        // The location checks test only for null. A selection counts even if it is not in the
        // currently loaded list.
        countryError.value = "Country is required"
        isValid = false
    }

    // State validation
    if (selectedState.value == null) {
        stateError.value = "State is required"
        isValid = false
    }

    // City validation
    if (selectedCity.value == null) {
        cityError.value = "City is required"
        isValid = false
    }

    // Password validation
    if (password.value.trim().isEmpty()) {
        passwordError.value = "Password is required"
        isValid = false
    } else if (password.value.length < 8) {
        // The length counts every character, spaces included. "abc 1234" is 8 characters and
        // passes, while "abc123" (6) fails.
        passwordError.value = "Password must be at least 8 characters"
        isValid = false
    }

    // Confirm password validation
    if (confirmPassword.value.trim().isEmpty()) {
        confirmPasswordError.value = "Please confirm your password"
        isValid = false
    } else if (password.value != confirmPassword.value) {
        // This comparison is exact and case-sensitive, so "Secret12" and "secret12" do not match.
        confirmPasswordError.value = "Passwords do not match"
        isValid = false
    }

    // True only if none of the checks above cleared isValid.
    return isValid
}

// Helper function to validate date format (yyyy-MM-dd)
internal fun isValidDate(dateStr: String): Boolean {
    return try {
        // Parses in the device's default time zone, so the result is that zone's midnight on the
        // given day.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Non-lenient parsing throws on impossible dates. "2001-02-30" is rejected instead of
        // rolling over to 2 March.
        sdf.isLenient = false
        // For a valid day the result is local midnight, so today's date passes because its
        // midnight is before now. A future date fails the before check.
        val parsedDate = sdf.parse(dateStr)
        // Check if date is in the past (not future)
        parsedDate != null && parsedDate.before(Date())
    } catch (_: Exception) {
        // Any parse failure, such as "09-03-2001", lands here and counts as invalid.
        false
    }
}

/**
 * Preview-only entry point that shows the form in the IDE with a background.
 */
@Preview(showBackground = true)
@Composable
fun RegistrationScreenPreview() {
    // Wraps the screen in the app theme so the preview uses the same colours and typography as the
    // app.
    DGSAASAppTheme {
        // Both callbacks are no-ops, so pressing Register or Login in the preview goes nowhere.
        RegistrationScreen(
            onRegisterClicked = {},
            onLoginClicked = {}
        )
    }
}

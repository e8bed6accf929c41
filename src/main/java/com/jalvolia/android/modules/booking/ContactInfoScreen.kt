/*
 * Collects a booking's contact details and any service-specific extra fields, then hands both to
 * onContactInfoCollected once they pass validation. On first composition it starts three
 * independent requests through one remembered NetworkLayer: the country list, the user profile
 * used to prefill the form, and the field definitions for bookingData.serviceSlug. Each request's
 * callback writes into remembered MutableState, and those writes drive recomposition of the
 * loading, error and form sections. The contact form stays hidden until the profile request
 * finishes either way, and the submit button stays disabled while service fields load. The chosen
 * country is held separately in selectedCountry and copied into the contact info at submit.
 */
package com.jalvolia.android.modules.booking

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Country
import com.jalvolia.android.data.CountryResponse
import com.jalvolia.android.data.UserResponse
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.data.booking.ContactInfo
import com.jalvolia.android.data.booking.ServiceFormField
import com.jalvolia.android.data.booking.ServiceFormFieldsResponse
import com.jalvolia.android.ui.composables.AppDropdown
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.AppTextField
import com.jalvolia.android.ui.composables.CountryDropdown
import com.jalvolia.android.ui.theme.templeAppColorScheme

/**
 * Contact information collection screen for booking flow
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactInfoScreen(
    bookingData: BookingData,
    onContactInfoCollected: (ContactInfo, Map<String, String>) -> Unit,
    navController: NavController? = null,
    onBackPressed: () -> Unit = {}
) {
    // State to track contact info
    val contactInfo = remember { mutableStateOf(bookingData.contactInfo) }

    // Context for the network layer and toasts
    val context = LocalContext.current

    // Network layer for API calls
    val networkLayer = remember { NetworkLayer(context) }

    // Loading state for the user profile
    val isLoading = remember { mutableStateOf(true) }

    // State for error message
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // For countries dropdown
    val countries = remember { mutableStateOf<List<Country>>(emptyList()) }
    // Holds the Country object chosen for the form; it, not contactInfo.country, is what
    // validation checks and what goes into the submitted ContactInfo. It is written in three
    // places: the default pick in fetchCountries, the profile callback and the dropdown.
    val selectedCountry = remember { mutableStateOf<Country?>(null) }
    // True only while the country request is in flight; the dropdown is disabled and shows its
    // loading state meanwhile, and the flag is cleared on success and failure alike.
    val isLoadingCountries = remember { mutableStateOf(false) }

    // Service form fields
    val serviceFormFields = remember { mutableStateOf<List<ServiceFormField>>(emptyList()) }
    // Starts true so the submit button is disabled and the loading block shows before the first
    // fields response arrives; only the fields callbacks and the Retry button change it.
    val isLoadingServiceForm = remember { mutableStateOf(true) }
    // Non-null after a failed fields request, which selects the error card with its Retry button;
    // Retry sets it back to null before requesting again.
    val serviceFormError = remember { mutableStateOf<String?>(null) }
    // Values of the service-specific fields keyed by field.name; a snapshot-state map, so each
    // edit recomposes the field that reads it, and it is copied with toMap() when submitted.
    val formData = remember { mutableStateMapOf<String, String>() }
    // Maps a field name to its error message and is rebuilt from empty on each validateServiceForm
    // run; a field is drawn in error exactly when its name is a key here.
    val formErrors = remember { mutableStateMapOf<String, String>() }

    // Validation states
    val isFirstNameValid = remember { mutableStateOf(true) }
    // Every validity flag starts true so no field shows an error before the first press of the
    // submit button. Only validateContactInfo changes them, so after a failed submit a flag stays
    // false, with its error text, until the next press even if the field is corrected.
    val isLastNameValid = remember { mutableStateOf(true) }
    val isEmailValid = remember { mutableStateOf(true) }
    val isMobileValid = remember { mutableStateOf(true) }
    val isAddress1Valid = remember { mutableStateOf(true) }
    val isPincodeValid = remember { mutableStateOf(true) }
    val isCountryValid = remember { mutableStateOf(true) }

    // Initialize form data from existing bookingData if available
    LaunchedEffect(Unit) {
        // Copies entries already stored in bookingData.formData so values entered earlier
        // reappear; it runs once, after the first composition, and keys with no stored value stay
        // absent, which the fields read as empty.
        bookingData.formData.forEach { (key, value) ->
            formData[key] = value
        }
    }

    // Function to validate contact info
    val validateContactInfo = {
        isFirstNameValid.value = contactInfo.value.firstname.isNotBlank()
        isLastNameValid.value = contactInfo.value.lastname.isNotBlank()
        isEmailValid.value = contactInfo.value.email.isNotBlank() && contactInfo.value.email.contains("@")
        isMobileValid.value = contactInfo.value.mobile.isNotBlank() && contactInfo.value.mobile.length >= 10
        isAddress1Valid.value = contactInfo.value.address1.isNotBlank()
        isPincodeValid.value = contactInfo.value.pincode.isNotBlank()
        isCountryValid.value = selectedCountry.value != null

        // Return true if all required fields are valid
        isFirstNameValid.value && isLastNameValid.value &&
                isEmailValid.value && isMobileValid.value && isAddress1Valid.value &&
                isPincodeValid.value && isCountryValid.value
    }

    // Function to validate service form
    val validateServiceForm = {
        var isValid = true
        formErrors.clear()

        serviceFormFields.value.forEach { field ->
            if (field.isRequired && formData[field.name].isNullOrBlank()) {
                // The message is built from the raw field name, e.g. a required field named
                // "Preferred date" left blank gets "Preferred date is required". A key missing
                // from formData counts as blank through isNullOrBlank.
                formErrors[field.name] = "${field.name} is required"
                // The loop does not stop at the first failure, so every required field is checked
                // and all blank ones get an error in one pass.
                isValid = false
            }
        }

        isValid
    }

    // Initial data loading
    LaunchedEffect(Unit) {
        // Fetch countries
        fetchCountries(
            networkLayer,
            isLoadingCountries,
            context,
            countries,
            selectedCountry,
            contactInfo
        )

        // Prefill the form from the user profile
        networkLayer.get("/user", UserResponse::class.java) { result ->
            isLoading.value = false

            // The loading flag is cleared before this branch, so the form appears whether or not
            // the profile loaded; on failure the fields keep the values from
            // bookingData.contactInfo.
            when (result) {
                is NetworkResult.Success -> {
                    val userProfile = result.data.user
                    Log.d("ContactInfoScreen", "User profile loaded successfully: ${userProfile.name}")

                    // Split the full name into first and last name
                    val nameParts = userProfile.name.split(" ", limit = 2)
                    // split with limit 2 keeps everything after the first space as the last name:
                    // "Mary Ann Lee" gives "Mary" and "Ann Lee", while a single word such as
                    // "Mary" gives an empty last name through getOrElse.
                    val firstName = nameParts.getOrElse(0) { "" }
                    val lastName = nameParts.getOrElse(1) { "" }

                    // Replaces the whole ContactInfo, so values from bookingData.contactInfo and
                    // any country written by fetchCountries are overwritten; nullable profile
                    // fields become empty strings. The arguments are positional, so their order
                    // must follow ContactInfo's constructor.
                    contactInfo.value = ContactInfo(
                        firstName,
                        lastName,
                        userProfile.email,
                        userProfile.mobile,
                        userProfile.address1 ?: "",
                        userProfile.address2 ?: "",
                        userProfile.pincode ?: "",
                        userProfile.country ?: ""
                    )

                    // The lookup can only match once the country list has arrived. If the profile
                    // comes first the list is empty, selectedCountry becomes null, and
                    // fetchCountries later selects by contactInfo.country, which now holds the
                    // profile value. If the list is loaded but has no case-insensitive match, the
                    // selection becomes null and submit reports the country as required.
                    if (!userProfile.country.isNullOrEmpty()) {
                        selectedCountry.value = countries.value.find {
                            it.countriesName.equals(userProfile.country, ignoreCase = true)
                        }
                    }
                }
                is NetworkResult.Error -> {
                    // errorResponse may be null, in which case the text falls back to "Unknown
                    // error"; the message appears in the red card above the form.
                    val errorMsg = result.errorResponse?.message ?: "Unknown error"
                    errorMessage.value = "Failed to load user profile: $errorMsg"
                    Log.e("ContactInfoScreen", "Error loading user profile: ${errorMessage.value}")
                }
                is NetworkResult.Exception -> {
                    errorMessage.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                    // The throwable is passed to Log.e so its stack trace is logged along with the
                    // message.
                    Log.e("ContactInfoScreen", "Exception loading user profile", result.e)
                }
            }
        }
    }

    // Fetch service form fields when service slug changes
    LaunchedEffect(bookingData.serviceSlug) {
        // The slug goes into the path as is, e.g. slug "puja" requests "/services/puja/fields";
        // keying the effect on the slug makes it run again when the slug changes.
        val endpoint = "/services/${bookingData.serviceSlug}/fields"
        networkLayer.get(endpoint, ServiceFormFieldsResponse::class.java) { result ->
            isLoadingServiceForm.value = false

            // Only Success replaces serviceFormFields; on failure the previous list is kept, but
            // the error branch wins in the UI because it is checked before the list.
            when (result) {
                is NetworkResult.Success -> {
                    serviceFormFields.value = result.data.fields
                    android.util.Log.d(
                        "ContactInfoScreen",
                        "Fetched service form fields: ${serviceFormFields.value.size}"
                    )
                }
                is NetworkResult.Error -> {
                    val errorMsg = result.errorResponse?.message ?: "Unknown error"
                    serviceFormError.value = "Failed to load service form: $errorMsg"
                }
                is NetworkResult.Exception -> {
                    // Exception results carry no server response, so only the throwable's message,
                    // or "Unknown error", is shown.
                    serviceFormError.value =
                        "Network exception: ${result.e.message ?: "Unknown error"}"
                }
            }
        }
    }

    // Main UI structure
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contact Information") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = Color.White // Set the background color to white
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White) // Explicit white background
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Booking summary
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                )
            ) {
                // The summary card shows only the raw service slug from bookingData.
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = bookingData.serviceSlug,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Contact Information Form
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Please enter your contact details",
                fontWeight = FontWeight.Medium,
                fontSize = 16.sp
            )

            // The profile request gates the whole form: while it is pending only this spinner
            // shows, and the contact fields, service fields and submit button all wait on
            // isLoading.
            if (isLoading.value) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = templeAppColorScheme.primary)
                }
            }

            // Error message
            if (errorMessage.value != null && !isLoading.value) {
                // Shown only after loading ends, so the spinner and this error never appear
                // together; the form below still renders so the user can fill it in by hand.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFEBEE)
                    )
                ) {
                    Text(errorMessage.value ?: "")
                }

                Spacer(modifier = Modifier.height(8.dp))
            }

            // Each field writes a copy of contactInfo with one property changed. Email, mobile and
            // pincode are trimmed at both ends on every change, while names and address lines keep
            // spaces as typed. Picking a country writes both selectedCountry and
            // contactInfo.country.
            if (!isLoading.value) {
                // First Name
                AppTextField(
                    value = contactInfo.value.firstname,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(firstname = it)
                    },
                    labelText = "First Name*",
                    isError = !isFirstNameValid.value,
                    errorText = if (!isFirstNameValid.value) "First name is required" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Last Name
                AppTextField(
                    value = contactInfo.value.lastname,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(lastname = it)
                    },
                    labelText = "Last Name*",
                    isError = !isLastNameValid.value,
                    errorText = if (!isLastNameValid.value) "Last name is required" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Email
                AppTextField(
                    value = contactInfo.value.email,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(email = it.trim())
                    },
                    labelText = "Email*",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    isError = !isEmailValid.value,
                    errorText = if (!isEmailValid.value) "Please enter a valid email address" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Mobile
                AppTextField(
                    value = contactInfo.value.mobile,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(mobile = it.trim())
                    },
                    labelText = "Mobile Number*",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    isError = !isMobileValid.value,
                    errorText = if (!isMobileValid.value) "Please enter a valid mobile number" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Address Line 1
                AppTextField(
                    value = contactInfo.value.address1,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(address1 = it)
                    },
                    labelText = "Address Line 1*",
                    isError = !isAddress1Valid.value,
                    errorText = if (!isAddress1Valid.value) "Address is required" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Address Line 2
                AppTextField(
                    value = contactInfo.value.address2,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(address2 = it)
                    },
                    labelText = "Address Line 2",
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Pincode
                AppTextField(
                    value = contactInfo.value.pincode,
                    onValueChange = {
                        contactInfo.value = contactInfo.value.copy(pincode = it.trim())
                    },
                    labelText = "Pincode*",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    isError = !isPincodeValid.value,
                    errorText = if (!isPincodeValid.value) "Pincode is required" else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                // Country Dropdown
                CountryDropdown(
                    modifier = Modifier.fillMaxWidth(),
                    labelText = "Country*",
                    countries = countries.value,
                    selectedCountry = selectedCountry.value,
                    onCountrySelected = { country ->
                        android.util.Log.d(
                            "ContactInfoScreen",
                            "Country selected: ${country.countriesName}"
                        )
                        // Update the selected country state
                        selectedCountry.value = country
                        // Also update the contact info with the country name
                        contactInfo.value = contactInfo.value.copy(
                            country = country.countriesName
                        )
                    },
                    enabled = !isLoadingCountries.value,
                    isLoading = isLoadingCountries.value,
                    isError = !isCountryValid.value,
                    errorText = if (!isCountryValid.value) "Country is required" else null,
                    // Display text for each country
                    { it.countriesName }
                )
            }

            // Additional Service Form Fields (rendered inline)
            if (!isLoading.value) {
                // Branches are checked in order, so loading wins over an error and an error wins
                // over a field list. When the fields loaded but the list is empty, no branch
                // matches and no service section is drawn.
                when {
                    // Drawn while the first fields request or a Retry is in flight; the divider
                    // and "Service Details" header repeat in each branch because only one branch
                    // renders.
                    isLoadingServiceForm.value -> {
                        // Show loading indicator with proper styling
                        Spacer(modifier = Modifier.height(24.dp))

                        // Add a title and divider
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Gray.copy(alpha = 0.3f)
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        Text(
                            text = "Service Details",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // Show loading indicator
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = templeAppColorScheme.primary
                                )
                                Text(
                                    text = "Loading service details...",
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }

                    // serviceFormError is set only by a failed fields request and cleared only by
                    // Retry.
                    serviceFormError.value != null -> {
                        Spacer(modifier = Modifier.height(8.dp))
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Gray.copy(alpha = 0.3f)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Service Details",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))

                        // Show error message with retry button
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(0xFFFFEBEE)
                            )
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp)
                            ) {
                                Text(
                                    text = serviceFormError.value ?: "",
                                    color = Color.Red
                                )

                                Spacer(modifier = Modifier.height(8.dp))

                                // Retry repeats the request made by the slug effect, with the same
                                // endpoint and result handling. Setting the loading flag and
                                // clearing the error first switches the when above to the loading
                                // branch until the callback runs.
                                AppPrimaryButton(
                                    text = "Retry",
                                    onClick = {
                                        isLoadingServiceForm.value = true
                                        serviceFormError.value = null

                                        // Retry fetching service form fields
                                        val endpoint =
                                            "/services/${bookingData.serviceSlug}/fields"
                                        networkLayer.get(
                                            endpoint,
                                            ServiceFormFieldsResponse::class.java
                                        ) { result ->
                                            isLoadingServiceForm.value = false

                                            // Same handling as the first fetch: Success replaces
                                            // the field list, and either failure brings the error
                                            // card back with a new message.
                                            when (result) {
                                                is NetworkResult.Success -> {
                                                    serviceFormFields.value =
                                                        result.data.fields
                                                    android.util.Log.d(
                                                        "ContactInfoScreen",
                                                        "Fetched service form fields: ${serviceFormFields.value.size}"
                                                    )
                                                }
                                                is NetworkResult.Error -> {
                                                    val errorMsg =
                                                        result.errorResponse?.message
                                                            ?: "Unknown error"
                                                    serviceFormError.value =
                                                        "Failed to load service form: $errorMsg"
                                                }
                                                is NetworkResult.Exception -> {
                                                    serviceFormError.value =
                                                        "Network exception: ${result.e.message ?: "Unknown error"}"
                                                }
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }

                    // Fields are drawn only when the list has at least one entry; a successful
                    // empty response draws nothing and makes the button read "Next".
                    serviceFormFields.value.isNotEmpty() -> {
                        Spacer(modifier = Modifier.height(8.dp))
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Gray.copy(alpha = 0.3f)
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Service Details",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Fields are drawn sorted by sortOrder with null treated as 999, so orders
                        // 1, null, 5 draw as 1, 5, then the null one. sortedBy is stable, so
                        // fields with equal keys keep the server's order.
                        Spacer(modifier = Modifier.height(8.dp))

                        // Display form fields
                        serviceFormFields.value.sortedBy { field -> field.sortOrder ?: 999 }
                            .forEach { field ->
                                when (field.type) {
                                    "number" -> {
                                        // The Number keyboard type only selects the input method;
                                        // the value is stored as typed, and validateServiceForm
                                        // checks only that it is not blank.
                                        AppTextField(
                                            value = formData[field.name] ?: "",
                                            onValueChange = { value ->
                                                if (value.length <= 255) {
                                                    // An edit that would take the value past 255
                                                    // characters is dropped and the field keeps its
                                                    // previous text, e.g. pasting 300 characters leaves
                                                    // it unchanged.
                                                    formData[field.name] = value
                                                }
                                            },
                                            labelText = "${field.name}${if (field.isRequired) "*" else ""}",
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                            isError = formErrors.containsKey(field.name),
                                            errorText = if (formErrors.containsKey(field.name)) formErrors[field.name] else null,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }

                                    "textarea" -> {
                                        // Differs from the "text" branch only by singleLine =
                                        // false; it has the same 255-character cap.
                                        AppTextField(
                                            value = formData[field.name] ?: "",
                                            onValueChange = { value ->
                                                if (value.length <= 255) {
                                                    formData[field.name] = value
                                                }
                                            },
                                            labelText = "${field.name}${if (field.isRequired) "*" else ""}",
                                            singleLine = false,
                                            isError = formErrors.containsKey(field.name),
                                            errorText = if (formErrors.containsKey(field.name)) formErrors[field.name] else null,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }

                                    "dropdown" -> {
                                        // Options come from one comma-separated string, each
                                        // trimmed: "Morning, Evening" gives ["Morning",
                                        // "Evening"], and null options give an empty list.
                                        val options =
                                            field.options?.split(",")?.map { opt -> opt.trim() }
                                                ?: emptyList()
                                        android.util.Log.d(
                                            "ContactInfoScreen",
                                            "Dropdown field '${field.name}': options='${field.options}', parsed options=$options"
                                        )
                                        // No length cap is applied to dropdown selections; the
                                        // selected option is stored under the field name like any
                                        // other value.
                                        AppDropdown(
                                            value = formData[field.name] ?: "",
                                            onValueChange = { value ->
                                                formData[field.name] = value
                                            },
                                            labelText = "${field.name}${if (field.isRequired) "*" else ""}",
                                            options = options,
                                            isError = formErrors.containsKey(field.name),
                                            errorText = if (formErrors.containsKey(field.name)) formErrors[field.name] else null,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }

                                    "text" -> {
                                        // Same 255-character cap as number and textarea, with the
                                        // default keyboard.
                                        AppTextField(
                                            value = formData[field.name] ?: "",
                                            onValueChange = { value ->
                                                if (value.length <= 255) {
                                                    formData[field.name] = value
                                                }
                                            },
                                            labelText = "${field.name}${if (field.isRequired) "*" else ""}",
                                            isError = formErrors.containsKey(field.name),
                                            errorText = if (formErrors.containsKey(field.name)) formErrors[field.name] else null,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }

                                    else -> {
                                        // Any other type value falls back to a plain text field,
                                        // and unlike the text, number and textarea branches it
                                        // stores input without the 255-character cap.
                                        AppTextField(
                                            value = formData[field.name] ?: "",
                                            onValueChange = { value ->
                                                formData[field.name] = value
                                            },
                                            labelText = "${field.name}${if (field.isRequired) "*" else ""}",
                                            isError = formErrors.containsKey(field.name),
                                            errorText = if (formErrors.containsKey(field.name)) formErrors[field.name] else null,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }
                                }

                                // This Spacer is itself a child of the Column, so the gap between
                                // fields is its 12.dp plus the column's 12.dp arrangement spacing
                                // on each side.
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                    }
                }
            }

            // Continue button
            Spacer(modifier = Modifier.height(24.dp))
            // The button appears together with the form, once the profile request has finished.
            if (!isLoading.value) {
                // The label depends only on whether any service fields loaded. The &&
                // short-circuits, so validateServiceForm runs, and refreshes formErrors, only
                // after every contact field passes.
                AppPrimaryButton(
                    text = if (serviceFormFields.value.isNotEmpty()) "Submit & Proceed to Payment" else "Next",
                    onClick = {
                        if (validateContactInfo() && validateServiceForm()) {
                            // The country comes from selectedCountry rather than
                            // contactInfo.country, since the profile callback can overwrite the
                            // latter with an empty string while a country is still selected;
                            // validation has just required a selection, so the empty fallback is
                            // not reached here. toMap() passes a plain copy of the state map.
                            onContactInfoCollected(
                                contactInfo.value.copy(country = selectedCountry.value?.countriesName ?: ""),
                                formData.toMap()
                            )
                        }
                    },
                    enabled = !isLoadingServiceForm.value,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Organizes countries with popular ones at the top in the specified order
 * Priority order: India, USA, UK, AUS, UAE, then alphabetical order
 */
private fun organizeCountries(countriesList: List<Country>): List<Country> {
    // Define the popular country names in the exact order we want them to appear
    val popularCountries = listOf("India", "United States", "United Kingdom", "Australia", "United Arab Emirates")

    // Create a priorityList for popular countries
    val priorityList = mutableListOf<Country>()

    // Create a list for other countries
    val otherCountries = mutableListOf<Country>()

    // Extract popular countries in the order we want them
    popularCountries.forEach { countryName ->
        val country = countriesList.find {
            // Accepts the full name or, for three of the five names, an abbreviation: "USA" for
            // "United States", "UK" for "United Kingdom" and "UAE" for "United Arab Emirates", all
            // ignoring case. find returns the first match, so if the input repeats a country only
            // the first entry is promoted.
            it.countriesName.equals(countryName, ignoreCase = true) ||
                    (it.countriesName.equals("USA", ignoreCase = true) && countryName == "United States") ||
                    (it.countriesName.equals("UK", ignoreCase = true) && countryName == "United Kingdom") ||
                    (it.countriesName.equals("UAE", ignoreCase = true) && countryName == "United Arab Emirates")
        }
        // Popular names missing from the input are skipped, so priorityList holds zero to five
        // countries in the fixed order above.
        country?.let { priorityList.add(it) }
    }

    // Add all other countries to the otherCountries list
    countriesList.forEach { country ->
        if (!priorityList.any { it.countriesName.equals(country.countriesName, ignoreCase = true) }) {
            // A country is left out here when its name equals a promoted one ignoring case, so no
            // promoted country appears twice. The sort below compares names case-sensitively.
            // Example: [Brazil, usa, India, Albania] returns [India, usa, Albania, Brazil].
            otherCountries.add(country)
        }
    }

    // Sort non-popular countries alphabetically
    otherCountries.sortBy { it.countriesName }

    // Combine and return
    return priorityList + otherCountries
}

/**
 * Fetch countries from the API
 */
private fun fetchCountries(
    networkLayer: NetworkLayer,
    isLoadingCountries: MutableState<Boolean>,
    context: android.content.Context,
    countries: MutableState<List<Country>>,
    selectedCountry: MutableState<Country?>,
    contactInfo: MutableState<ContactInfo>
) {
    // Returns as soon as the request is started; the list and default country are filled in later
    // by the callback, so the caller moves on to the profile request without waiting.
    android.util.Log.d("ContactInfoScreen", "Starting to fetch countries")
    // Set loading state
    isLoadingCountries.value = true

    // Make API call to fetch countries
    networkLayer.get("/locations/countries", CountryResponse::class.java) { result ->
        // Update loading state
        isLoadingCountries.value = false

        // On Success the list is reordered before being stored, so the dropdown lists the popular
        // countries first.
        when (result) {
            is NetworkResult.Success -> {
                // Success callback with countries
                android.util.Log.d(
                    "ContactInfoScreen",
                    "Countries fetched successfully: ${result.data.data.size} countries"
                )

                // Organize countries with popular ones at top
                countries.value = organizeCountries(result.data.data)
                android.util.Log.d(
                    "ContactInfoScreen",
                    "Countries organized: ${countries.value.size} countries"
                )

                // If no country is selected yet, select the contact's country (from the profile), else India by default (if available)
                if (selectedCountry.value == null) {
                    // Runs only when nothing is selected yet and looks for contactInfo.country by
                    // case-insensitive name, or "India" when it is empty. If the profile already
                    // set "Germany" and the list has it, Germany is selected. A match is also
                    // written back into contactInfo.country. With no match the selection stays
                    // null and the user must choose before submitting.
                    selectedCountry.value =
                        countries.value.find { it.countriesName.equals(contactInfo.value.country.ifEmpty { "India" }, ignoreCase = true) }
                    android.util.Log.d(
                        "ContactInfoScreen",
                        "Default country set: ${selectedCountry.value?.countriesName}"
                    )

                    // Also update contact info with the selected country
                    selectedCountry.value?.let { country ->
                        contactInfo.value =
                            contactInfo.value.copy(country = country.countriesName)
                    }
                }
            }
            is NetworkResult.Error, is NetworkResult.Exception -> {
                // Error handling
                android.util.Log.e("ContactInfoScreen", "Failed to fetch countries")
                // Any failure only shows this toast: the list stays empty, and this function makes
                // no retry. The loading flag was already cleared above, so the dropdown is enabled
                // with no entries.
                android.widget.Toast.makeText(
                    context,
                    "Failed to load countries. Please try again.",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

/*
 * Loads the user's profile and the country list, shows them in an editable form, and saves,
 * uploads a new picture or deletes the account through NetworkLayer's callback-based requests.
 * Every edit replaces the single UserProfile state with a copy that has the changed field. Each
 * upload, save or delete sets isSaving, which disables the picture, save and delete buttons until
 * its callback clears it. Field errors live in a snapshot map keyed by field name; validateProfile
 * fills it before saving and the server's field errors fill it after a failed save.
 */
package com.jalvolia.android.modules.profile

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Country
import com.jalvolia.android.data.CountryResponse
import com.jalvolia.android.data.DeleteAccountResponse
import com.jalvolia.android.data.ProfilePictureUploadResponse
import com.jalvolia.android.data.UserProfile
import com.jalvolia.android.data.UserResponse
import com.jalvolia.android.modules.auth.isValidDate
import com.jalvolia.android.ui.composables.AppDropdown
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.AppTextField
import com.jalvolia.android.ui.composables.CountryDropdown
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.AuthManager
import com.jalvolia.android.utils.Common
import java.io.File

/**
 * Screen state is created here. isLoading starts true and is cleared only by the profile request's
 * callback, so the form appears once that request has answered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(navController: NavController?) {
    val context = LocalContext.current
    // One NetworkLayer is kept for this screen's composition and shared by every request below.
    val networkLayer = remember { NetworkLayer(context) }

    val user = remember { mutableStateOf<UserProfile?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // A snapshot state map, so adding or clearing an entry recomposes the fields that read it
    // through containsKey and get.
    val errors = remember { mutableStateMapOf<String, String>() }
    val showDeleteDialog = remember { mutableStateOf(false) }

    val countries = remember { mutableStateOf<List<Country>>(emptyList()) }
    // Stays false until the effect starts, then true until the country callback runs. While it is
    // true, the country dropdown is disabled and shows loading.
    val isLoadingCountries = remember { mutableStateOf(false) }

    // The options are shown capitalised, and the gender dropdown stores the lowercased choice, so
    // picking Other saves other and a stored female displays as Female.
    val genderOptions = listOf("Male", "Female", "Other")

    // Runs once when the screen enters composition. It requests countries first and the profile
    // second, and each callback updates only its own state.
    LaunchedEffect(Unit) {
        isLoadingCountries.value = true
        networkLayer.get("/locations/countries", CountryResponse::class.java) { result ->
            isLoadingCountries.value = false
            when (result) {
                is NetworkResult.Success -> countries.value = result.data.data
                is NetworkResult.Error,
                is NetworkResult.Exception -> {
                    // A failed country load only shows a toast. The list stays empty, so the
                    // dropdown has nothing to offer and no country is matched.
                    Toast.makeText(context, "Failed to load countries. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }

        networkLayer.get("/user", UserResponse::class.java) { result ->
            isLoading.value = false
            // Every outcome clears isLoading. On failure, user stays null and the error message is
            // shown in place of the form.
            when (result) {
                is NetworkResult.Success -> user.value = result.data.user
                is NetworkResult.Error -> {
                    errorMessage.value = "Failed to load profile: ${result.errorResponse?.message ?: "Unknown error"}"
                    Log.e("EditProfileScreen", "Error loading profile: ${result.code}")
                }
                is NetworkResult.Exception -> {
                    errorMessage.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                    Log.e("EditProfileScreen", "Exception loading profile", result.e)
                }
            }
        }
    }

    // Receives the picked image. The photo picker gives null when the user backs out, and then
    // nothing is uploaded.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult

        // The upload needs a File, so copy the picked image into the cache
        val file = File(context.cacheDir, "profile_picture.jpg")
        // The cache file has a fixed name, so each pick overwrites the previous copy. When
        // openInputStream returns null, nothing is copied.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }

        // isSaving is set before the request and cleared first in the callback, which keeps the
        // picture, save and delete buttons disabled in between.
        isSaving.value = true
        // The file is sent as a multipart body under the profile_picture parameter.
        networkLayer.postMultipart(
            endpoint = "/user/profile-picture",
            file = file,
            fileParamName = "profile_picture",
            responseType = ProfilePictureUploadResponse::class.java
        ) { result ->
            isSaving.value = false
            when (result) {
                is NetworkResult.Success -> {
                    // The whole profile state is replaced with the user the server returns, so the
                    // form and the image reflect that returned profile.
                    user.value = result.data.user
                    Toast.makeText(context, result.data.message, Toast.LENGTH_SHORT).show()
                }
                is NetworkResult.Error -> {
                    val message = result.errorResponse?.message ?: "Failed to upload picture. Please try again."
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
                is NetworkResult.Exception -> {
                    Log.e("EditProfileScreen", "Exception uploading picture", result.e)
                    Toast.makeText(context, result.e.message ?: "Network error. Please check your connection.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // Not remembered, so a new lambda is built on each recomposition. It is only called from the
    // dialog's confirm button.
    val deleteAccount: () -> Unit = {
        isSaving.value = true
        networkLayer.delete("/user", DeleteAccountResponse::class.java) { result ->
            isSaving.value = false
            when (result) {
                is NetworkResult.Success -> {
                    Toast.makeText(context, result.data.message, Toast.LENGTH_LONG).show()
                    // Stored auth is cleared before navigating. The navigate call passes
                    // popUpTo(0) with inclusive set, so back stack entries are popped on the way
                    // to login.
                    AuthManager.clearAuth(context)
                    navController?.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                }
                is NetworkResult.Error -> {
                    // A failed delete only shows a toast; the screen and profile state stay as
                    // they were.
                    val message = result.errorResponse?.message ?: "Failed to delete account. Please try again."
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
                is NetworkResult.Exception -> {
                    Log.e("EditProfileScreen", "Exception deleting account", result.e)
                    Toast.makeText(context, result.e.message ?: "Network error. Please check your connection.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Edit Profile") },
                navigationIcon = {
                    IconButton(onClick = { navController?.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(paddingValues),
            contentAlignment = Alignment.Center
        ) {
            // Read once so the else branch can use profile as non-null. Because loading is checked
            // first, a null profile shows the stored error, or Profile not found when no error was
            // recorded.
            val profile = user.value
            when {
                isLoading.value -> CircularProgressIndicator(color = templeAppColorScheme.primary)
                profile == null -> Text(errorMessage.value ?: "Profile not found", color = Color.Red)
                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                        .imePadding(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Profile picture
                    if (profile.profilePicture != null) {
                        // The stored picture value passes through Common.processImageUrl before
                        // loading, and the image is cropped into a 100dp circle.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(Common.processImageUrl(profile.profilePicture))
                                .crossfade(true)
                                .build(),
                            contentDescription = "Profile Picture",
                            modifier = Modifier
                                .size(100.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = "No Profile Picture",
                            modifier = Modifier.size(100.dp),
                            tint = Color.Gray
                        )
                    }
                    // Opens the system photo picker limited to images. It is disabled while any
                    // upload, save or delete is in flight.
                    TextButton(
                        onClick = {
                            pickImageLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                        enabled = !isSaving.value
                    ) {
                        Text("Change Picture", color = templeAppColorScheme.primary)
                    }

                    // Each change copies the current user.value rather than the profile captured
                    // at composition, so quick successive edits build on the latest state.
                    AppTextField(
                        value = profile.name,
                        onValueChange = { user.value = user.value?.copy(name = it) },
                        labelText = "Full Name*",
                        isError = errors.containsKey("name"),
                        errorText = errors["name"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Leading and trailing spaces are removed on every keystroke, so a space typed
                    // at the end disappears at once.
                    AppTextField(
                        value = profile.email,
                        onValueChange = { user.value = user.value?.copy(email = it.trim()) },
                        labelText = "Email*",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        isError = errors.containsKey("email"),
                        errorText = errors["email"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Non-digits are dropped as typed, so pasting 98-76 stores 9876. The length
                    // check in validateProfile therefore counts digits only.
                    AppTextField(
                        value = profile.mobile,
                        onValueChange = { user.value = user.value?.copy(mobile = it.filter { char -> char.isDigit() }) },
                        labelText = "Mobile Number*",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        isError = errors.containsKey("mobile"),
                        errorText = errors["mobile"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // A null dob is shown as empty text, and typed text is trimmed before it is
                    // stored.
                    AppTextField(
                        value = profile.dob ?: "",
                        onValueChange = { user.value = user.value?.copy(dob = it.trim()) },
                        labelText = "Date of Birth (YYYY-MM-DD)*",
                        isError = errors.containsKey("dob"),
                        errorText = errors["dob"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Displayed with its first letter upper-cased and stored lowercased, which
                    // lines the stored value up with the options list.
                    AppDropdown(
                        value = profile.gender?.replaceFirstChar { it.uppercase() } ?: "",
                        onValueChange = { user.value = user.value?.copy(gender = it.lowercase()) },
                        labelText = "Gender*",
                        options = genderOptions,
                        isError = errors.containsKey("gender"),
                        errorText = errors["gender"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The address lines have no error key and validateProfile does not check them.
                    AppTextField(
                        value = profile.address1 ?: "",
                        onValueChange = { user.value = user.value?.copy(address1 = it) },
                        labelText = "Address Line 1",
                        modifier = Modifier.fillMaxWidth()
                    )

                    AppTextField(
                        value = profile.address2 ?: "",
                        onValueChange = { user.value = user.value?.copy(address2 = it) },
                        labelText = "Address Line 2",
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The pincode error can only come from the server's field errors, since
                    // validateProfile never sets it.
                    AppTextField(
                        value = profile.pincode ?: "",
                        onValueChange = { user.value = user.value?.copy(pincode = it.trim()) },
                        labelText = "Pincode",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        isError = errors.containsKey("pincode"),
                        errorText = errors["pincode"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The selected entry is found by a case-insensitive name match against
                    // profile.country. With no match, including while the list is empty, nothing
                    // is selected. Picking a country stores its countriesName.
                    CountryDropdown(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Country*",
                        countries = countries.value,
                        selectedCountry = countries.value.find { it.countriesName.equals(profile.country, ignoreCase = true) },
                        onCountrySelected = { country -> user.value = user.value?.copy(country = country.countriesName) },
                        enabled = !isLoadingCountries.value,
                        isLoading = isLoadingCountries.value,
                        isError = errors.containsKey("country"),
                        errorText = errors["country"]
                    )

                    AppTextField(
                        value = profile.state ?: "",
                        onValueChange = { user.value = user.value?.copy(state = it) },
                        labelText = "State*",
                        isError = errors.containsKey("state"),
                        errorText = errors["state"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    AppTextField(
                        value = profile.city ?: "",
                        onValueChange = { user.value = user.value?.copy(city = it) },
                        labelText = "City*",
                        isError = errors.containsKey("city"),
                        errorText = errors["city"],
                        modifier = Modifier.fillMaxWidth()
                    )

                    // validateProfile clears and refills errors first. If it fails, no request is
                    // sent and a toast points the user to the marked fields. profile here is the
                    // value from the latest composition.
                    AppPrimaryButton(
                        text = "Save Changes",
                        onClick = {
                            if (!validateProfile(profile, errors)) {
                                Toast.makeText(context, "Please fix the errors in the form", Toast.LENGTH_SHORT).show()
                                return@AppPrimaryButton
                            }

                            isSaving.value = true
                            val profileData = mapOf(
                                "name" to profile.name,
                                "email" to profile.email,
                                "mobile" to profile.mobile,
                                "dob" to profile.dob,
                                "gender" to profile.gender,
                                "address1" to profile.address1,
                                "address2" to profile.address2,
                                "pincode" to profile.pincode,
                                "country" to profile.country,
                                "state" to profile.state,
                                "city" to profile.city
                            )
                            networkLayer.put("/user", profileData, UserResponse::class.java) { result ->
                                isSaving.value = false
                                // On success the form takes the returned user, and the toast shows
                                // the server message or a default.
                                when (result) {
                                    is NetworkResult.Success -> {
                                        user.value = result.data.user
                                        Toast.makeText(
                                            context,
                                            result.data.message ?: "Profile updated successfully",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    is NetworkResult.Error -> {
                                        // Each field with server errors gets the first message
                                        // from its list, stored under the same key; a field with
                                        // an empty list is skipped. These entries stay until
                                        // validateProfile clears them on the next save.
                                        result.errorResponse?.errors?.forEach { (field, messages) ->
                                            messages.firstOrNull()?.let { errors[field] = it }
                                        }
                                        val message = result.errorResponse?.message ?: "Failed to update profile. Please try again."
                                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                    }
                                    is NetworkResult.Exception -> {
                                        Log.e("EditProfileScreen", "Exception saving profile", result.e)
                                        Toast.makeText(context, result.e.message ?: "Network error. Please check your connection.", Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSaving.value
                    )

                    // This button only opens the confirmation dialog; the delete itself runs from
                    // the dialog.
                    TextButton(onClick = { showDeleteDialog.value = true }, enabled = !isSaving.value) {
                        Text("Delete Account", color = Color.Red)
                    }
                }
            }
        }
    }

    // Composed outside the Scaffold and only while the flag is set. Confirming closes the dialog
    // before starting the delete, while dismissing or pressing Cancel only closes it.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("Delete your account?") },
            text = { Text("Your account will be deleted permanently. This cannot be undone.") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog.value = false
                    deleteAccount()
                }) {
                    Text("Delete", color = Color.Red)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) {
                    Text("Cancel")
                }
            }
        )
    }
}

// Checks the fields as the registration form does
private fun validateProfile(profile: UserProfile, errors: MutableMap<String, String>): Boolean {
    // Cleared first, so errors from a previous check or from the server do not survive a new
    // check.
    errors.clear()

    // Checked on trimmed text, so a name made only of spaces is rejected even though the field
    // keeps the spaces.
    if (profile.name.trim().isEmpty()) {
        errors["name"] = "Name is required"
    }

    // Empty after trimming counts as missing; otherwise Common.isValidEmail decides whether the
    // format message is set.
    if (profile.email.trim().isEmpty()) {
        errors["email"] = "Email is required"
    } else if (!Common.isValidEmail(profile.email)) {
        errors["email"] = "Please enter a valid email address"
    }

    // There is only a lower bound here: fewer than 10 characters fails, so 98765 is rejected while
    // any 10 or more digits pass.
    if (profile.mobile.trim().isEmpty()) {
        errors["mobile"] = "Mobile number is required"
    } else if (profile.mobile.length < 10) {
        errors["mobile"] = "Please enter a valid mobile number"
    }

    // A blank date is reported as missing. Otherwise isValidDate decides, and any failure gets the
    // format message.
    if (profile.dob.isNullOrBlank()) {
        errors["dob"] = "Date of birth is required"
    } else if (!isValidDate(profile.dob)) {
        errors["dob"] = "Please enter a valid date (YYYY-MM-DD)"
    }

    if (profile.gender.isNullOrBlank()) {
        errors["gender"] = "Gender is required"
    }

    if (profile.country.isNullOrBlank()) {
        errors["country"] = "Country is required"
    }

    if (profile.state.isNullOrBlank()) {
        errors["state"] = "State is required"
    }

    if (profile.city.isNullOrBlank()) {
        errors["city"] = "City is required"
    }

    // True only when no rule added an entry. The same map is what the form reads to mark each
    // field.
    return errors.isEmpty()
}

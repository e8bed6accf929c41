/*
 * Fetches the services of one category by its slug and shows them as a two-column grid of cards,
 * with loading, error and empty states. SevaScreen hands off to SharedServicesScreen, which keeps
 * the request results in Compose state and reruns the request whenever the slug changes. It then
 * picks one view from that state, either on its own or inside a Scaffold with a top bar.
 * CategoryContent draws the category banner, title and HTML description above the grid. Each
 * SevaCard turns a Service into an image URL, a price label and click handlers, and passes them to
 * ServiceContent, which draws the card body.
 */
package com.jalvolia.android.modules.main

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Category
import com.jalvolia.android.data.CategoryResponse
import com.jalvolia.android.data.CategoryServicesResponse
import com.jalvolia.android.data.Service
import com.jalvolia.android.modules.navigation.NavigationState
import com.jalvolia.android.ui.components.AsyncImageWithLoader
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.ImageUrlUtils
import com.ireward.htmlcompose.HtmlText

/**
 * Always renders SharedServicesScreen without a top bar, so the screen that hosts it supplies any
 * app bar and back button.
 */
@Composable
fun SevaScreen(
    navController: NavController? = null,
    categorySlug: String? = null,
    navigationState: NavigationState? = null,
) {
    SharedServicesScreen(
        navController = navController,
        categorySlug = categorySlug,
        showTopBar = false,
        navigationState = navigationState,
    )
}

/**
 * Holds the fetched category and services in remembered state and redraws whenever the network
 * callback changes that state; showTopBar only decides whether the same content is wrapped in a
 * Scaffold.
 */
@Composable
fun SharedServicesScreen(
    navController: NavController? = null,
    categorySlug: String? = null,
    showTopBar: Boolean = false,
    navigationState: NavigationState? = null,
) {
    // The services list starts empty and is replaced as a whole on success; it is not cleared
    // before a new request, so the loading flag is what hides old results.
    var services by remember { mutableStateOf<List<Service>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts as "Services", so with no slug the empty state reads "No services found for
    // Services".
    var categoryName by remember { mutableStateOf("Services") }
    // Stays null until a request succeeds; CategoryContent and the top bar title both treat null
    // as having no banner, name or description.
    var category by remember { mutableStateOf<Category?>(null) }
    
    val context = LocalContext.current
    // Created once and kept across recompositions, so every request made from this screen goes
    // through the same NetworkLayer instance.
    val networkLayer = remember { NetworkLayer(context) }

    // Load services based on the categorySlug
    LaunchedEffect(categorySlug) {
        // Loading is set only when there is a slug to fetch. For a null or empty slug nothing is
        // requested, isLoading becomes false, services stays empty, and the empty-state text is
        // shown.
        isLoading = !categorySlug.isNullOrEmpty()
        // Clears an earlier failure so that a new slug starts from the loading view and not from
        // the old error.
        error = null
        
        if (!categorySlug.isNullOrEmpty()) {
            Log.d("SevaScreen", "Loading services for category: $categorySlug")
            // The response type is CategoryServicesResponse, and the callback reads the category
            // and its services from the nested data object on success.
            networkLayer.get("/categories/$categorySlug/services", CategoryServicesResponse::class.java) { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // Name, list and category come from the same response. isLoading is
                        // cleared last, after the data fields have been set.
                        categoryName = result.data.data.category.name
                        services = result.data.data.services
                        category = result.data.data.category
                        isLoading = false
                        Log.d("SevaScreen", "Successfully loaded ${services.size} services for category: $categorySlug")
                    }
                    is NetworkResult.Error -> {
                        isLoading = false
                        // Falls back to "Unknown error" when the server sent no error body or no
                        // message, so the error view always has text.
                        val errorMessage = result.errorResponse?.message ?: "Unknown error"
                        error = "An error occurred: $errorMessage"
                        Log.e("SevaScreen", "Error loading services for $categorySlug: $error")
                    }
                    is NetworkResult.Exception -> {
                        isLoading = false
                        // Covers failures raised before any response arrived; the exception's own
                        // message is shown when it has one.
                        error = "Network exception: ${result.e.message ?: "Unknown error"}"
                        Log.e("SevaScreen", "Exception loading services for $categorySlug", result.e)
                    }
                }
            }
        }
    }

    // Re-requests the category services, or the category list when no categorySlug is provided; results are ignored
    val loadAllServices: () -> Unit = remember(categorySlug, networkLayer) {
        {
            isLoading = true
            error = null

            if (!categorySlug.isNullOrEmpty()) {
                networkLayer.get("/categories/$categorySlug/services", CategoryServicesResponse::class.java) { }
            } else {
                networkLayer.get("/categories", CategoryResponse::class.java) { }
            }
        }
    }

    // Kept per navController. With no controller the safe call does nothing, so the Go back button
    // is inert.
    val goBackAction: () -> Unit = remember(navController) {
        {
            navController?.popBackStack()
        }
    }

    // Built once and placed either inside the Scaffold body or directly, so both layouts show the
    // same state views.
    val content: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // The order of the branches sets priority. Loading hides any error or stale list, and
            // an error hides the empty message, so only one view is shown at a time.
            when {
                isLoading -> {
                    androidx.compose.material3.CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = templeAppColorScheme.primary
                    )
                }
                // Reached only after a failed request, since a success never sets error and each
                // new load clears it.
                error != null -> {

                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
                        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
                    ) {
                        // The non-null assertion holds because this branch is entered only when
                        // error != null.
                        androidx.compose.material3.Text(
                            text = error!!,
                            color = Color.Gray,
                            fontSize = 13.sp
                        )
                        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
                        androidx.compose.material3.Text(
                            text = "This category does not seem to exist or is not available at the moment. Go back to previous screen.",
                            color = Color.DarkGray,
                            fontSize = 14.sp
                        )
                        // Uses goBackAction, which pops the navController back stack; it does
                        // nothing if no controller was passed.
                        androidx.compose.material3.Button(
                            onClick = goBackAction,
                            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                                containerColor = templeAppColorScheme.primary
                            )
                        ) {
                            androidx.compose.material3.Text("Go back")
                        }
                    }
                }
                // Shown after a successful load that returned no services, and also when no slug
                // was given at all.
                services.isEmpty() -> {
                    androidx.compose.material3.Text(
                        text = "No services found for $categoryName",
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        color = Color.Gray,
                        fontSize = 16.sp
                    )
                }
                else -> {
                    // Given the category from the response so its banner and description show
                    // above the grid.
                    CategoryContent(
                        category = category,
                        services = services,
                        navController = navController,
                        navigationState = navigationState,
                    )
                }
            }
        }
    }

    // SevaScreen always passes false, so the Scaffold branch is taken only by other callers of
    // SharedServicesScreen.
    if (showTopBar) {
        androidx.compose.material3.Scaffold(
            topBar = {
                androidx.compose.material3.TopAppBar(
                    title = {
                        androidx.compose.material3.Text(text = category?.name ?: categoryName)
                    },
                    navigationIcon = {
                        androidx.compose.material3.IconButton(onClick = { navController?.popBackStack() }) {
                            // The back icon pops the back stack directly instead of going through
                            // goBackAction, with the same result.
                            androidx.compose.material3.Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back"
                            )
                        }
                    },
                    colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                        containerColor = templeAppColorScheme.primary,
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White
                    )
                )
            },
            content = { paddingValues ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The Scaffold padding is applied on the wrapping Box, so the content lambda
                    // keeps the same modifiers in both branches.
                    content()
                }
            }
        )
    } else {
        content()
    }
}

/**
 * Card for one service: tapping the card opens its detail view, and the inner button opens the
 * same detail route through navController.
 */
@Composable
fun SevaCard(
    service: Service,
    navController: NavController?,
    navigationState: NavigationState? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    
    // Recomputed only when the banner changes; null when the service has no banner, which makes
    // ServiceContent show the bundled placeholder.
    val imageUrl = remember(service.bannerImage) {
        service.bannerImage?.let { Common.processImageUrl(it) }
    }
    // Gives null (no price row) for donations and for a minPrice of zero or null. For example, a
    // minPrice of 0 shows no price, while any other value is formatted by CurrencyHelper with its
    // currency symbol.
    val priceLabel = remember(service.minPrice, service.isDonation) {
        when {
            service.isDonation -> null
            service.minPrice?.let { it == 0 } == true -> null
            else -> service.minPrice?.let { CurrencyHelper.formatIndianCurrencyWithSymbol(it) }
        }
    }

    // Prefers navigationState.openServiceDetail. Otherwise it navigates to "service_detail/{slug}"
    // on navController, and with neither present the tap does nothing.
    val onCardClickHandler: () -> Unit = remember(service.slug, navController, navigationState) {
        {
            if (navigationState != null) {
                navigationState.openServiceDetail(service.slug)
            } else if (navController != null) {
                // Fall back to direct navigation
                navController.navigate("service_detail/${service.slug}")
            }
            // An if without a final else is a statement, so the explicit Unit gives the lambda its
            // declared return type.
            Unit
        }
    }

    // Book now handler; always navigates directly via navController
    val onBookNowClick: () -> Unit = remember(service, navController, navigationState) {
        {
            Log.d("SevaCard", "Book Now clicked but navigationState is null, using direct navigation")
            // Navigates only through navController, so when just navigationState was supplied the
            // button does nothing while the card tap still works.
            navController?.navigate("service_detail/${service.slug}")
            Unit
        }
    }

    // The card's own click and the inner button use separate handlers, so a tap on the button does
    // not also trigger onCardClickHandler.
    androidx.compose.material3.Card(
        onClick = onCardClickHandler,
        modifier = modifier.background(Color.White),
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = Color.White
        )
    ) {
        // The button receives onBookNowClick. The label, and whether the price row appears, depend
        // on isDonation and priceLabel worked out above.
        ServiceContent(
        serviceName = service.name,
        isDonation = service.isDonation,
        priceLabel = priceLabel,
        imageUrl = imageUrl,
        isFeatured = service.isFeatured,
        onClickHandler = onBookNowClick,
        )
    }
}

/**
 * Card body for a service: image, featured badge, title, price and action button.
 */
@Composable
private fun ServiceContent(
    serviceName: String,
    isDonation: Boolean = false,
    priceLabel: String?,
    imageUrl: String?,
    isFeatured: Boolean,
    onClickHandler: () -> Unit,
) {
    // A white column with the image fixed to a square the width of the card, so every card's image
    // area is the same size whatever the source image's shape.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        // Square image section filling the width
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // A remote image is scaled with Fit so all of it stays visible, while the placeholder
            // uses Crop to fill the square.
            if (imageUrl != null) {
                AsyncImageWithLoader(
                    imageUrl = imageUrl,
                    contentDescription = serviceName,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit
                )
            } else {
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(id = com.jalvolia.android.R.drawable.dg_placeholder),
                    contentDescription = serviceName,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
            }

            // Featured badge
            if (isFeatured) {
                // Drawn after the image inside the same Box, so it sits on top of the image in the
                // top-end corner.
                androidx.compose.material3.Card(
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopEnd)
                        .padding(8.dp),
                    shape = RoundedCornerShape(3.dp),
                    colors = androidx.compose.material3.CardDefaults.cardColors(
                        containerColor = templeAppColorScheme.primary
                    )
                ) {
                    androidx.compose.material3.Text(
                        text = "Featured",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // The title below has minLines and maxLines both set to 2, so every title takes two lines
        // and cards in one grid row keep their buttons level.
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))

        // Title - left aligned
        androidx.compose.material3.Text(
            text = serviceName,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2
        )

        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))

        // Price - only shown if priceLabel is not null
        priceLabel?.let { price ->
            androidx.compose.material3.Text(
                text = price,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            
            // Belongs to the price block, so this gap exists only when a price row is shown.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
        }
        
        // Add some spacing if the price row is not displayed for donation services
        if (isDonation) {
            // For donations priceLabel is always null, so this short gap replaces the missing
            // price row. A free non-donation service has no price row and gets no gap either.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))
        }

        // Book Now/Donate Now button
        AppPrimaryButton(
            text = if (isDonation) "Donate Now" else "Book Now",
            onClick = onClickHandler,
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
        )
    }
}

/**
 * Receives the services list together with the nullable category from the screen's state; every
 * category field is checked for null before it is drawn.
 */
@Composable
private fun CategoryContent(
    category: Category?,
    services: List<Service>,
    navController: NavController?,
    navigationState: NavigationState? = null,
) {
    val servicesState by remember {
        derivedStateOf { services }
    }

    // The whole page scrolls as one column, so the banner and description move together with the
    // grid.
    val scrollState = rememberScrollState()

    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
            // The banner URL goes through ImageUrlUtils.getFullImageUrl, unlike the card images,
            // which use Common.processImageUrl.
            if (category?.bannerImage != null) {
                AsyncImageWithLoader(
                    imageUrl = ImageUrlUtils.getFullImageUrl(category.bannerImage),
                    contentDescription = category.name,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
            }

            // The gap under the banner is added only when the banner is, so a category without a
            // banner starts directly with its name.
            if (category?.bannerImage != null) {
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
            }

            category?.name?.let { name ->
                androidx.compose.material3.Text(
                    text = name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }

            // The description is rendered as HTML by HtmlText, so its markup shows as formatting
            // and not as literal tags.
            category?.description?.let { description ->
                HtmlText(
                    description,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = androidx.compose.ui.text.TextStyle(
                        color = Color.DarkGray,
                        fontSize = 14.sp
                    )
                )
            }

            // A lazy grid inside a verticalScroll column needs a bounded height, which is why
            // heightIn caps it. With two fixed columns, five services fill three rows and leave
            // one card alone in the last row.
            androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 0.dp, max = 10000.dp),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dp)
            ) {

                // Items are keyed by slug, and Compose requires keys in a lazy grid to be unique,
                // so two services with the same slug would make the grid throw.
                items(
                    items = servicesState,
                    key = { service -> service.slug }
                ) { service ->
                    SevaCard(
                        service = service,
                        navController = navController,
                        navigationState = navigationState
                    )
                }
            }
    }
}

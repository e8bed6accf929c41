/*
 * Sends JSON and multipart HTTP requests through one OkHttp client per instance and delivers typed
 * results on the main thread. Each public method appends the endpoint to the base URL and adds
 * tenant, Accept and optional bearer headers through addCommonHeaders. It then hands the request
 * to enqueueRequest, which runs the call asynchronously and parses a successful body with Gson
 * into the requested class. A failed body is parsed into ErrorResponse instead. Every outcome is
 * posted to the main looper as NetworkResult Success, Error or Exception, so callers' callbacks
 * run on the main thread.
 */
package com.jalvolia.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalvolia.android.utils.AuthManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Generic network layer for API communication and file uploads.
 */
class NetworkLayer(private val context: Context) {

    /**
     * These 60-second limits apply separately to the connect, read and write phases of every
     * request this instance sends, including file uploads.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * Uses header() rather than addHeader(), so each name appears only once even if it was already
     * set. The token is read from AuthManager on every request, so a login or logout takes effect
     * on the next call. A null or empty token sends no Authorization header.
     */
    private fun addCommonHeaders(builder: Request.Builder): Request.Builder {
        builder.header("X-Tenant", NetworkConstants.TENANT_VALUE)
        builder.header("Accept", "application/json")

        // Get the auth token from AuthManager
        val authToken = AuthManager.getAuthToken(context)
        if (!authToken.isNullOrEmpty()) {
            Log.d("NetworkLayer", "Adding Authorization header")
            builder.header("Authorization", "Bearer $authToken")
        }
        return builder
    }

    /**
     * The endpoint is appended to the base URL exactly as given, with no slash inserted, so the
     * two must join correctly on their own.
     */
    fun <T> get(endpoint: String, responseType: Class<T>, callback: (NetworkResult<T>) -> Unit) {
        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .get()
        Log.d("NetworkLayer", "Sending GET request to $endpoint")

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    fun <T> post(endpoint: String, body: Any, responseType: Class<T>, callback: (NetworkResult<T>) -> Unit) {
        // Gson serializes any object into the JSON body; with default settings it leaves out
        // fields whose value is null.
        val jsonBody = gson.toJson(body)
        val requestBody = jsonBody.toRequestBody(NetworkConstants.JSON_MEDIA_TYPE.toMediaType())
        Log.d("NetworkLayer", "Sending POST request to $endpoint")

        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .post(requestBody)

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    /**
     * Uses the same body encoding as post but sends it as PUT, and logs nothing before sending.
     */
    fun <T> put(endpoint: String, body: Any, responseType: Class<T>, callback: (NetworkResult<T>) -> Unit) {
        val jsonBody = gson.toJson(body)
        val requestBody = jsonBody.toRequestBody(NetworkConstants.JSON_MEDIA_TYPE.toMediaType())

        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .put(requestBody)

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    /**
     * Uses the same body encoding as post but sends it as PATCH.
     */
    fun <T> patch(endpoint: String, body: Any, responseType: Class<T>, callback: (NetworkResult<T>) -> Unit) {
        val jsonBody = gson.toJson(body)
        val requestBody = jsonBody.toRequestBody(NetworkConstants.JSON_MEDIA_TYPE.toMediaType())

        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .patch(requestBody)

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    /**
     * Sends DELETE with no body. The response is parsed the same way as for every other method.
     */
    fun <T> delete(endpoint: String, responseType: Class<T>, callback: (NetworkResult<T>) -> Unit) {
        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .delete()

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    fun <T> uploadFiles(
        endpoint: String,
        fileParts: List<Pair<String, File>>,
        responseType: Class<T>,
        callback: (NetworkResult<T>) -> Unit
    ) {
        val url = "${NetworkConstants.BASE_URL}$endpoint"
        val requestBuilder = Request.Builder().url(url)
        
        val multipartBuilder = MultipartBody.Builder()
        // Each pair becomes one form part, named by its key and carrying the file's own name. A
        // repeated key produces repeated parts. Because asRequestBody is called without a media
        // type, the part has no Content-Type.
        fileParts.forEach { (key, file) ->
            multipartBuilder.addFormDataPart(key, file.name, file.asRequestBody())
        }
        // An empty fileParts list makes build() throw, because the multipart builder requires at
        // least one part.
        val requestBody = multipartBuilder.setType(MultipartBody.FORM).build()

        requestBuilder.post(requestBody)
        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    fun <T> postMultipart(
        endpoint: String,
        file: File,
        fileParamName: String,
        additionalParams: Map<String, String> = emptyMap(),
        responseType: Class<T>,
        callback: (NetworkResult<T>) -> Unit
    ) {
        // Create multipart request body
        val multipartBodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        
        // Add file to multipart body
        val fileRequestBody = file.asRequestBody("image/*".toMediaType())
        multipartBodyBuilder.addFormDataPart(fileParamName, file.name, fileRequestBody)
        
        // Add any additional parameters
        additionalParams.forEach { (key, value) ->
            multipartBodyBuilder.addFormDataPart(key, value)
        }
        
        val multipartBody = multipartBodyBuilder.build()
        
        Log.d("NetworkLayer", "Sending multipart POST request to $endpoint with file: ${file.name}")

        val requestBuilder = Request.Builder()
            .url("${NetworkConstants.BASE_URL}$endpoint")
            .post(multipartBody)

        val request = addCommonHeaders(requestBuilder).build()

        enqueueRequest(request, responseType, callback)
    }

    private fun <T> enqueueRequest(
        request: Request,
        responseType: Class<T>,
        callback: (NetworkResult<T>) -> Unit
    ) {
        // OkHttp delivers these callbacks on its worker threads, which is why each branch posts to
        // the main looper before calling back.
        client.newCall(request).enqueue(object : Callback {
            // Connection errors, timeouts and cancellations arrive here as IOException and become
            // NetworkResult.Exception.
            override fun onFailure(call: Call, e: IOException) {

                Log.e("NetworkLayer", "Request failed", e)

                Handler(Looper.getMainLooper()).post {
                    Log.e("NetworkLayer", "Request failed with exception: ${e.message}")

                    callback(NetworkResult.Exception(e))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A response body can be read only once, so it is captured as a string here and
                // reused by both branches. The read happens off the main thread.
                val responseBody = response.body?.string()
                val code = response.code
                val mainHandler = Handler(Looper.getMainLooper())

                // A non-2xx code, or a missing body, goes to the else branch. Gson returns null
                // for an empty string, so an empty 2xx body yields Success(null).
                if (response.isSuccessful && responseBody != null) {
                    try {
                        Log.d("NetworkLayer", "Response received with code: $code")
                        val parsedResponse = gson.fromJson(
                            responseBody,
                            responseType
                        )
                        mainHandler.post {
                            Log.d("NetworkLayer", "Request successful: ${responseType.simpleName}")
                            callback(NetworkResult.Success(parsedResponse))
                        }
                    } catch (e: JsonSyntaxException) {
                        Log.e("NetworkLayer", "JSON parsing failed for type: ${responseType.simpleName}", e)
                        Log.e("NetworkLayer", "Raw response causing parsing issue: $responseBody")
                        
                        // Try to find form_data in the response for debugging
                        if (responseBody.contains("form_data")) {
                            // Logs up to 100 characters starting at the first form_data match.
                            // minOf keeps the end inside the string: a match at index 950 in a
                            // 1000-character body yields 50 characters.
                            val formDataIndex = responseBody.indexOf("form_data")
                            val formDataSnippet = responseBody.substring(
                                formDataIndex,
                                minOf(formDataIndex + 100, responseBody.length)
                            )
                            Log.e("NetworkLayer", "form_data snippet: $formDataSnippet")
                        }
                        
                        mainHandler.post {
                            Log.e("NetworkLayer", "Request failed with code: " + code)

                            callback(NetworkResult.Exception(e))
                        }
                    }
                } else {
                    // A body that parses is used as it is, and malformed JSON is replaced by a
                    // fixed generic message. A null body leaves apiError null.
                    val apiError =
                        responseBody?.let {
                            Log.e("NetworkLayer", "Error response body: $it")
                            try {
                                gson.fromJson(it, ErrorResponse::class.java)
                            } catch (e: JsonSyntaxException) {
                                Log.e("NetworkLayer", "Error JSON parsing failed", e)
                                ErrorResponse(message = "Oops! Something went wrong. Please try again later.")
                            }
                        }
                    mainHandler.post {
                        Log.e("NetworkLayer", "Request failed with code: " + code)

                        // Error carries the HTTP status, for example 422, together with whatever
                        // apiError resolved to, which may be null.
                        callback(NetworkResult.Error(code, apiError))
                    }
                }
            }
        })
    }
}

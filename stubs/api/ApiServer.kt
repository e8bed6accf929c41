// Stand-in for the app's API server (the temple backend behind BuildConfig.API_BASE_URL = http://127.0.0.1:8085/api/mobile,
// with its files under /storage/), which can't be had here. It serves only the endpoints the app calls, with the JSON
// shapes the app's data classes read, on the JDK's HttpServer with Gson. State is in memory, seeded from stubs/api/data.json
// on each start; mails (OTPs) go to an outbox and stdout; Razorpay's server side is played with KEY_SECRET.
// Tests start it in their JVM (ApiServer.start()/stop()), and may delay a path's answers as a busy server's would;
// main() below runs it alone on port 8085.
package stubs.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ApiServer private constructor() {
    data class Mail(val to: String, val subject: String, val otp: String)

    private class Fail(val code: Int, message: String, val errors: Map<String, List<String>>? = null) : Exception(message)
    private class Res(val code: Int, val body: Any)
    private class Blob(val type: String, val bytes: ByteArray)
    private class Part(val file: String?, val type: String?, val bytes: ByteArray)
    private class Payment(val orderId: String, val userId: Int, val serviceId: Int, val paise: Int, var used: Boolean = false)

    private lateinit var http: HttpServer
    private val gson = GsonBuilder().serializeNulls().create()
    private val zone = ZoneId.systemDefault()
    private val rnd = SecureRandom()
    private val created = Instant.now().minus(90, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString()
    private val mails = CopyOnWriteArrayList<Mail>()
    private val seedImages = mutableSetOf<String>()

    /** Every mail the stand-in "sent", oldest first. */
    val outbox: List<Mail> get() = mails
    fun lastOtp(email: String): String? = mails.lastOrNull { it.to.equals(email, true) }?.otp
    val KEY_SECRET: String get() = Companion.KEY_SECRET
    /** Paths (as routed, e.g. "/locations/countries") answered this many ms late, off the server's thread. */
    val delays = ConcurrentHashMap<String, Long>()
    fun stop() = http.stop(0)

    // ---- seed data -------------------------------------------------------------------------------------------------
    private val seed = JsonParser.parseString(File(System.getProperty("standin.data", "stubs/api/data.json")).readText())
        .also { resolve(it) }.asJsonObject
    private val tenant = seed.getAsJsonObject("tenant")
    private val users = seed.objs("users").toMutableList().also { ids(it) }
    private var nextUser = users.size + 1
    private val categories = seed.objs("categories").also { ids(it) }
    private val services = categories.flatMap { c ->
        (c.remove("services") as JsonArray).map { s ->
            JsonObject().apply {
                seed.getAsJsonObject("service_defaults").entrySet().forEach { add(it.key, it.value.deepCopy()) }
                s.asJsonObject.entrySet().forEach { add(it.key, it.value) }
                addProperty("category_id", c.id)
            }
        }
    }.also { ids(it) }
    private val galleries = seed.objs("galleries").also { ids(it) }
    private val events = seed.objs("events").also { ids(it) }
    private val streams = seed.objs("live_streams").also { ids(it) }
    private val countries = seed.getAsJsonObject("countries")
    private val states = countries.entrySet().flatMap { (c, st) -> st.asJsonObject.entrySet().map { c to it } }

    init {
        var timing = 0; var field = 0; var banner = 0
        services.forEach { s ->
            val sid = s.id
            val banners = s.strs("banner_images")
            if (s.str("banner_image") == null) s.addProperty("banner_image", banners.firstOrNull())
            s.add("timings", tree(s.strs("timings").map {
                val (from, to) = it.split("-")
                mapOf("id" to ++timing, "service_id" to sid, "from_time" to "$from:00", "to_time" to "$to:00", "status" to "active")
            }))
            s.add("fields", tree(s.objs("fields").mapIndexed { i, f ->
                mapOf("id" to ++field, "service_id" to sid, "name" to f.str("name"), "label" to f.str("label"), "type" to f.str("type"),
                    "required" to f.bool("required"), "is_required" to f.bool("required"), "options" to f.str("options"),
                    "placeholder" to f.str("placeholder"), "description" to null, "sort_order" to i + 1)
            }))
            s.add("banner_images", tree(banners.mapIndexed { i, img ->
                mapOf("id" to ++banner, "service_id" to sid, "image" to img, "title" to null, "description" to null,
                    "is_cover" to (i == 0), "sort_order" to i, "created_at" to created, "updated_at" to created)
            }))
        }
        var item = 0
        galleries.forEach { g -> g.objs("items").forEach { it.addProperty("id", ++item); it.addProperty("gallery_id", g.id) } }
        var image = 0; var schedule = 0
        events.forEach { e ->
            e.objs("images").forEachIndexed { i, it -> it.addProperty("id", ++image); it.addProperty("event_id", e.id); it.addProperty("sort_order", i) }
            e.objs("schedules").forEach { it.addProperty("id", ++schedule); it.addProperty("event_id", e.id) }
            e.addProperty("has_schedule", e.objs("schedules").isNotEmpty())
        }
    }

    // "@date+N" -> today + N days; "@time+N[dhm]" -> now + N as an ISO-8601 instant; objects in lists get timestamps
    private fun resolve(e: JsonElement): JsonElement {
        when {
            e.isJsonObject -> e.asJsonObject.entrySet().forEach { it.setValue(resolve(it.value)) }
            e.isJsonArray -> e.asJsonArray.let { a ->
                for (i in 0 until a.size()) {
                    a[i] = resolve(a[i])
                    (a[i] as? JsonObject)?.takeIf { !it.has("created_at") }?.run { addProperty("created_at", created); addProperty("updated_at", created) }
                }
            }
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> {
                val m = Regex("@(date|time)([+-]\\d+)([dhm]?)").matchEntire(e.asString)
                if (m != null) {
                    val n = m.groupValues[2].toLong()
                    return JsonPrimitive(if (m.groupValues[1] == "date") LocalDate.now(zone).plusDays(n).toString() else Instant.now()
                        .plus(n, mapOf("d" to ChronoUnit.DAYS, "h" to ChronoUnit.HOURS)[m.groupValues[3]] ?: ChronoUnit.MINUTES)
                        .truncatedTo(ChronoUnit.SECONDS).toString())
                }
                if (Regex("[^:]+\\.(png|jpe?g|webp)").matches(e.asString)) seedImages += e.asString
            }
        }
        return e
    }

    // ---- in-memory state -------------------------------------------------------------------------------------------
    private val tokens = mutableMapOf<String, Int>()
    private val otps = mutableMapOf<String, Pair<String, Instant>>()
    private val files = mutableMapOf<String, Blob>()
    private val rzpOrders = mutableMapOf<String, Payment>()
    private val payments = mutableMapOf<String, Payment>()
    private val booked = mutableMapOf<String, Int>()
    private val orders = mutableListOf<Pair<Int, Map<String, Any?>>>()

    // ---- routes ----------------------------------------------------------------------------------------------------
    private val routes = listOf(
        route("POST", "/register") { r ->
            validate(r, "name" to "required", "email" to "required|email|unique", "mobile" to "required|phone",
                "dob" to "required|date", "gender" to "required|gender", "country" to "required", "state" to "required",
                "city" to "required", "password" to "required|min", "password_confirmation" to "required|confirmed")
            val u = JsonObject()
            u.addProperty("id", nextUser++)
            profileKeys.forEach { u.addProperty(it, r.s(it)) }
            u.addProperty("password", r.s("password")); u.addProperty("verified", false)
            users += u
            mail(u.str("email")!!, "verify", "Verify your email address")
            Res(201, mapOf("message" to "Registration successful. Please check your email for the verification code.", "email" to u.str("email")))
        },
        route("POST", "/verify-otp") { r ->
            validate(r, "email" to "required|email", "otp" to "required")
            val u = account(r.s("email")!!)
            useOtp("verify", u.str("email")!!, r.s("otp")!!)
            u.addProperty("verified", true)
            mapOf("message" to "Email verified successfully. You can now log in.", "email" to u.str("email"))
        },
        route("POST", "/resend-otp") { r ->
            validate(r, "email" to "required|email")
            val u = account(r.s("email")!!)
            if (u.bool("verified")) throw Fail(422, "This email address is already verified.")
            mail(u.str("email")!!, "verify", "Verify your email address")
            mapOf("message" to "A new verification code has been sent to your email.", "email" to u.str("email"), "status" to true)
        },
        route("POST", "/login") { r ->
            validate(r, "email" to "required|email", "password" to "required")
            val u = byEmail(r.s("email")!!)?.takeIf { it.str("password") == r.s("password") }
                ?: throw Fail(401, "Invalid email or password.")
            if (!u.bool("verified")) {
                mail(u.str("email")!!, "verify", "Verify your email address")
                return@route mapOf("message" to "Please verify your email address. We have sent a verification code to your email.",
                    "email" to u.str("email"), "action" to "verify_email", "has_active_otp" to true,
                    "next_steps" to mapOf("verify" to "/verify-otp", "resend" to "/resend-otp"))
            }
            val token = "${u.id}|${random(40)}"
            tokens[token] = u.id
            mapOf("message" to "Login successful.", "token" to token,
                "user" to mapOf("id" to u.id, "name" to u.str("name"), "email" to u.str("email")))
        },
        route("POST", "/forgot-password") { r ->
            validate(r, "email" to "required|email")
            val u = account(r.s("email")!!)
            mail(u.str("email")!!, "reset", "Reset your password")
            mapOf("message" to "We have sent a password reset code to your email.", "email" to u.str("email"))
        },
        route("POST", "/reset-password") { r ->
            validate(r, "email" to "required|email", "otp" to "required", "password" to "required|min",
                "password_confirmation" to "required|confirmed")
            useOtp("reset", r.s("email")!!, r.s("otp")!!)
            val u = account(r.s("email")!!)
            u.addProperty("password", r.s("password"))
            mapOf("message" to "Your password has been reset. You can now log in.", "email" to u.str("email"))
        },
        route("GET", "/user") { r -> mapOf("user" to profile(auth(r))) },
        route("PUT", "/user") { r ->
            val u = auth(r)
            validate(r, "name" to "required", "email" to "required|email|unique", "mobile" to "required|phone",
                "dob" to "date", "gender" to "gender", self = u)
            profileKeys.filter { r.body.has(it) }.forEach { u.addProperty(it, r.s(it)) }
            mapOf("message" to "Profile updated successfully.", "user" to profile(u))
        },
        route("POST", "/user/profile-picture") { r ->
            val u = auth(r)
            val part = multipart(r)["profile_picture"]?.takeIf { it.file != null && it.bytes.isNotEmpty() }
                ?: invalid("profile_picture", "The profile picture field is required.")
            val type = URLConnection.guessContentTypeFromName(part.file) ?: part.type ?: ""
            if (!type.startsWith("image/")) invalid("profile_picture", "The profile picture field must be an image.")
            val path = "profile-pictures/${u.id}-${random(12)}.${part.file!!.substringAfterLast('.', "jpg").lowercase()}"
            u.str("profile_picture")?.let { files.remove(it) }
            files[path] = Blob(type, part.bytes)
            u.addProperty("profile_picture", path)
            mapOf("message" to "Profile picture updated successfully.", "user" to profile(u))
        },
        route("DELETE", "/user") { r ->
            val u = auth(r)
            users.remove(u)
            tokens.values.removeAll { it == u.id }
            u.str("profile_picture")?.let { files.remove(it) }
            mapOf("success" to true, "message" to "Your account has been deleted.")
        },
        route("GET", "/categories") { r ->
            val list = categories.filter { r.query["show_on_mobile"] != "true" || it.bool("show_on_mobile") }
            mapOf("success" to true, "message" to "Categories retrieved successfully.", "data" to list)
        },
        route("GET", "/categories/{}/services") { r ->
            val c = categories.firstOrNull { it.str("slug") == r.a[0] } ?: throw Fail(404, "Category not found.")
            val list = services.filter { it.int("category_id") == c.id && it.str("status") == "active" }.map { service(it) }
            mapOf("success" to true, "data" to mapOf("category" to c, "services" to list))
        },
        route("GET", "/services/{}") { r -> mapOf("success" to true, "data" to service(find(r.a[0]), detail = true)) },
        route("GET", "/services/{}/fields") { r -> mapOf("status" to "success", "fields" to find(r.a[0])["fields"]) },
        route("GET", "/services/{}/available-months") { r ->
            val s = find(r.a[0])
            val months = (0L..11L).map { YearMonth.now(zone).plusMonths(it) }.filter { dates(s, it).isNotEmpty() }
            mapOf("months" to months.map { it.toString() })
        },
        route("GET", "/services/{}/available-dates") { r -> mapOf("dates" to dates(find(r.a[0]), month(r.query["month"]))) },
        route("GET", "/services/{}/available-dates/{}") { r -> mapOf("dates" to dates(find(r.a[0]), month(r.a[1]))) },
        route("GET", "/services/{}/available-slots") { r ->
            val s = find(r.a[0])
            val d = runCatching { LocalDate.parse(r.query["date"]) }.getOrNull()
                ?: invalid("date", "The date field must match the format Y-m-d.")
            mapOf("status" to "success", "slots" to free(s, d).map { mapOf("id" to it.id, "from_time" to it.str("from_time"), "to_time" to it.str("to_time")) })
        },
        route("POST", "/payments/create") { r ->
            val u = auth(r)
            val s = services.firstOrNull { it.str("slug") == r.s("service_slug") } ?: services.firstOrNull { it.id == r.body.int("service_id") }
                ?: throw Fail(404, "Service not found.")
            val count = r.body.int("booking_count") ?: 1
            if (count < 1) invalid("booking_count", "The booking count field must be at least 1.")
            val rupees = when (s.str("purchasable")) {
                "optional" -> r.body.int("amount")?.takeIf { it >= 1 } ?: invalid("amount", "The amount field must be at least 1.")
                "yes" -> s.int("min_price")!! * count
                else -> throw Fail(422, "This service cannot be paid for online.")
            }
            if (rupees < 1) invalid("amount", "The amount field must be at least 1.")
            val p = Payment("order_${random(14)}", u.id, s.id, rupees * 100)
            rzpOrders[p.orderId] = p
            mapOf("payment" to mapOf("id" to p.orderId, "amount" to p.paise, "currency" to "INR",
                "receipt" to "rcpt_${rzpOrders.size}", "status" to "created"))
        },
        route("POST", "/payments/verify") { r ->
            val orderId = r.s("razorpay_order_id") ?: ""; val paymentId = r.s("razorpay_payment_id") ?: ""
            val p = rzpOrders[orderId]
            val expected = Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(KEY_SECRET.toByteArray(), "HmacSHA256"))
                doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
            }
            if (p == null || paymentId.isEmpty() || !MessageDigest.isEqual(expected.toByteArray(), (r.s("razorpay_signature") ?: "").toByteArray()))
                return@route Res(400, mapOf("status" to "failed", "message" to "Invalid payment signature."))
            payments[paymentId] = p
            mapOf("status" to "success", "message" to "Payment verified successfully.")
        },
        route("POST", "/services/{}/book") { r ->
            val u = auth(r); val s = find(r.a[0]); val uid = u.id
            val paymentId = r.s("payment_id") ?: ""
            val p = payments[paymentId]?.takeIf { it.userId == uid } ?: throw Fail(422, "The payment was not found or has not been verified.")
            if (p.used) throw Fail(422, "This payment has already been used for a booking.")
            if (p.serviceId != s.id) throw Fail(422, "The payment was made for another service.")
            val count = r.body.int("booking_count") ?: 1
            val donation = s.bool("is_donation")
            val date = if (donation) null else r.s("date")
            val slot = if (donation) null else {
                val d = runCatching { LocalDate.parse(date) }.getOrNull() ?: throw Fail(422, "The selected slot is not available.")
                val t = free(s, d).firstOrNull { it.id == r.body.int("slot_id") } ?: throw Fail(422, "The selected slot is not available.")
                val max = minOf(s.int("max_count_per_booking") ?: count, left(s, t, d))
                if (count < 1 || count > max) invalid("booking_count", "The booking count must be between 1 and $max.")
                booked.merge("${t.id}@$d", count, Int::plus)
                t
            }
            p.used = true
            val contact = r.body.getAsJsonObject("contact_info") ?: JsonObject()
            val c = listOf("firstname", "lastname", "email", "mobile", "address1", "address2", "pincode", "country")
                .associateWith { contact.str(it) ?: "" }
            val form = r.body.getAsJsonObject("form_data") ?: JsonObject()
            val id = orders.size + 1; val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
            val amount = String.format(Locale.ROOT, "%.2f", p.paise / 100.0)
            val booking = linkedMapOf("id" to id, "order_id" to id, "service_id" to s.id, "slot_id" to slot?.id,
                "date" to date, "type" to if (donation) "donation" else "online", "from_time" to slot?.str("from_time"),
                "to_time" to slot?.str("to_time"), "status" to "confirmed", "attendee_count" to count, "form_data" to form.toString(),
                "payment_id" to paymentId, "payment_amount" to amount, "comment" to null, "booked_by" to uid,
                "created_at" to now, "updated_at" to now, "booking_data_id" to null) + c + mapOf("user_id" to uid,
                "is_booked_by_ground_staff" to 0, "payment_method" to "razorpay", "payment_reference" to p.orderId,
                "payment_status" to "paid", "payment_notes" to null)
            orders += uid to mapOf("id" to id, "order_number" to "ORD-${LocalDate.now(zone).toString().replace("-", "")}-${"%04d".format(id)}",
                "user_id" to uid, "booked_by" to uid, "payment_id" to paymentId, "total_amount" to amount, "total_bookings" to count,
                "status" to "confirmed", "booking_type" to if (donation) "donation" else "online", "customer_info" to c,
                "metadata" to mapOf("formData" to form, "service_id" to s.id, "service_name" to s.str("name")),
                "created_at" to now, "updated_at" to now, "slot_bookings" to listOf(booking))
            val summary = service(s).apply { add("specific_dates", get("specific_dates")?.takeIf { it.isJsonArray }?.let { JsonPrimitive(it.toString()) }) }
            mapOf("status" to "success", "message" to "Booking confirmed.", "booking" to booking + mapOf(
                "payment_amount" to p.paise / 100, "service" to summary, "slot" to slot?.let {
                    mapOf("id" to it.id, "service_id" to s.id, "date" to date, "from_time" to it.str("from_time"),
                        "to_time" to it.str("to_time"), "created_at" to created, "updated_at" to created)
                }))
        },
        route("GET", "/orders") { r ->
            val uid = auth(r).id
            mapOf("status" to "success", "orders" to orders.filter { it.first == uid }.map { it.second }.reversed())
        },
        route("GET", "/locations/countries") { _ ->
            mapOf("data" to countries.keySet().mapIndexed { i, c -> mapOf("countriesId" to i + 1, "countriesName" to c) })
        },
        route("GET", "/locations/states") { r ->
            mapOf("data" to states.mapIndexedNotNull { i, (c, s) -> if (c == r.query["country"]) mapOf("statesId" to i + 1, "statesName" to s.key) else null })
        },
        route("GET", "/locations/cities") { r ->
            val cities = states.flatMap { (_, s) -> s.value.asJsonArray.map { s.key to it.asString } }
            mapOf("data" to cities.mapIndexedNotNull { i, (s, c) -> if (s == r.query["state"]) mapOf("citiesId" to i + 1, "citiesName" to c) else null })
        },
        route("GET", "/homescreen") { _ ->
            val featured = services.filter { it.bool("is_featured") && it.str("status") == "active" }.map { s ->
                service(s).apply { add("category", tree(categories.first { it.id == s.int("category_id") }.let {
                    mapOf("id" to it.id, "name" to it.str("name"), "slug" to it.str("slug")) })) }
            }
            mapOf("status" to "success", "data" to mapOf("tenant" to tenant, "featured_services" to featured,
                "categories" to categories.filter { it.bool("show_on_mobile") },
                "galleries" to galleries.filter { it.str("status") == "active" }.map { it.without("items") }),
                "cached_at" to Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
        },
        route("GET", "/galleries/{}") { r ->
            mapOf("status" to "success", "data" to (galleries.firstOrNull { it.str("slug") == r.a[0] && it.str("status") == "active" }
                ?: throw Fail(404, "Gallery not found.")))
        },
        route("GET", "/events") { _ ->
            val today = LocalDate.now(zone).toString()
            val active = events.filter { it.str("status") == "active" }.sortedBy { it.str("start_date") }
            val current = active.filter { it.str("start_date")!! <= today && today <= it.str("end_date")!! }
            val upcoming = active.filter { it.str("start_date")!! > today }
            mapOf("status" to "success", "data" to mapOf("current_events" to current.map { event(it) },
                "upcoming_events" to upcoming.map { event(it) }, "featured_events" to (current + upcoming).filter { it.bool("is_special") }.map { event(it) }))
        },
        route("GET", "/events/{}") { r ->
            mapOf("status" to "success", "data" to (events.firstOrNull { it.str("slug") == r.a[0] } ?: throw Fail(404, "Event not found.")))
        },
        route("GET", "/live-streams") { _ ->
            mapOf("live_streams" to streams.filter { isLive(it) }, "upcoming_streams" to streams.filter { isUpcoming(it) }.sortedBy { it.str("starts_at") },
                "past_streams" to streams.filter { isPast(it) })
        },
        route("GET", "/live-streams/{}") { r ->
            val today = LocalDate.now(zone).toString()
            val next = events.filter { it.str("status") == "active" && it.str("start_date")!! > today }.minByOrNull { it.str("start_date")!! }
            mapOf("livestream" to (streams.firstOrNull { it.str("slug") == r.a[0] } ?: throw Fail(404, "Live stream not found.")),
                "upcoming_event" to next?.let { event(it) })
        },
    )

    // ---- helpers ---------------------------------------------------------------------------------------------------
    private inner class Req(val ex: HttpExchange, val a: List<String>) {
        val bytes: ByteArray = ex.requestBody.readBytes()
        val body: JsonObject = runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrDefault(JsonObject())
        val query = ex.requestURI.rawQuery?.split("&")?.associate { dec(it.substringBefore("=")) to dec(it.substringAfter("=", "")) } ?: emptyMap()
        fun s(k: String) = body.str(k)?.let { if ("password" in k) it else it.trim() }?.ifEmpty { null }
    }

    private fun route(method: String, path: String, h: (Req) -> Any) = Triple(method, Regex(path.replace("{}", "([^/]+)")), h)
    private fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            serve(ex)
        } catch (f: Fail) {
            f.code to if (f.errors == null) mapOf("message" to f.message) else mapOf("message" to f.message, "errors" to f.errors)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("message" to "Server Error")
        }
        val bytes = if (body is Blob) body.bytes else gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is Blob) body.type else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serve(ex: HttpExchange): Pair<Int, Any> {
        val path = ex.requestURI.rawPath
        if (path.startsWith("/storage/")) {
            val p = dec(path.removePrefix("/storage/"))
            return 200 to (files[p] ?: if (p in seedImages) Blob("image/png", PNG) else throw Fail(404, "File not found."))
        }
        if (!path.startsWith("/api/mobile/")) throw Fail(404, "Not found.")
        val slug = ex.requestHeaders.getFirst("X-Tenant") ?: throw Fail(400, "The X-Tenant header is required.")
        if (slug != tenant.str("slug")) throw Fail(404, "Tenant not found.")
        val p = path.removePrefix("/api/mobile")
        for ((method, rx, h) in routes) {
            val m = rx.matchEntire(p) ?: continue
            if (method != ex.requestMethod) continue
            val out = h(Req(ex, m.groupValues.drop(1).map { dec(it) }))
            return if (out is Res) out.code to out.body else 200 to out
        }
        throw Fail(404, "The route ${p.trimStart('/')} could not be found.")
    }

    private fun invalid(field: String, msg: String): Nothing = throw Fail(422, msg, mapOf(field to listOf(msg)))

    // Laravel-style validation: 422 {message, errors: {field: [..]}}; "unique" is the users' email
    private fun validate(r: Req, vararg rules: Pair<String, String>, self: JsonObject? = null) {
        val errors = linkedMapOf<String, List<String>>()
        for ((f, spec) in rules) {
            val v = r.s(f); val name = f.replace('_', ' '); val rule = spec.split("|")
            // Laravel's date rule only requires a parseable date, but here "date" also demands a
            // day before today. Laravel's confirmed rule sits on password and checks
            // password_confirmation, but here "confirmed" compares this field with password and
            // reports a must-match message.
            val msg = when {
                v == null -> if ("required" in rule) "The $name field is required." else null
                "email" in rule && !v.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> "The $name field must be a valid email address."
                "unique" in rule && users.any { it !== self && it.str("email").equals(v, true) } -> "The $name has already been taken."
                "phone" in rule && !v.matches(Regex("\\d{10,15}")) -> "The $name field must be between 10 and 15 digits."
                "date" in rule && runCatching { LocalDate.parse(v) < LocalDate.now(zone) }.getOrNull() != true -> "The $name field must be a valid date before today."
                "gender" in rule && v !in listOf("male", "female", "other") -> "The selected $name is invalid."
                "min" in rule && v.length < 8 -> "The $name field must be at least 8 characters."
                "confirmed" in rule && v != r.s("password") -> "The $name field must match password."
                else -> null
            }
            if (msg != null) errors[f] = listOf(msg)
        }
        if (errors.isEmpty()) return
        val more = errors.size - 1
        throw Fail(422, errors.values.first()[0] + if (more > 0) " (and $more more error${if (more > 1) "s" else ""})" else "", errors)
    }

    private val profileKeys = listOf("name", "email", "mobile", "dob", "gender", "address1", "address2", "pincode", "country", "state", "city")
    private fun profile(u: JsonObject) = (listOf("id") + profileKeys + "profile_picture").associateWith { u[it] }
    private fun byEmail(email: String) = users.firstOrNull { it.str("email").equals(email, true) }
    private fun account(email: String) = byEmail(email) ?: throw Fail(404, "We could not find an account with that email address.")

    private fun auth(r: Req): JsonObject {
        val token = r.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val id = tokens[token] ?: throw Fail(401, "Unauthenticated.")
        return users.first { it.id == id }
    }

    private fun random(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rnd.nextInt(62)] }.joinToString("")

    private fun mail(to: String, purpose: String, subject: String) {
        val otp = "%06d".format(rnd.nextInt(1_000_000))
        otps["$purpose:${to.lowercase()}"] = otp to Instant.now().plus(10, ChronoUnit.MINUTES)
        mails += Mail(to, subject, otp)
        println("[api stand-in] mail to $to: $subject - code $otp")
    }

    private fun useOtp(purpose: String, email: String, otp: String) {
        val key = "$purpose:${email.lowercase()}"
        val (code, until) = otps[key] ?: ("" to Instant.MIN)
        if (code != otp || Instant.now().isAfter(until)) invalid("otp", "Invalid or expired OTP.")
        otps.remove(key)
    }

    private fun multipart(r: Req): Map<String, Part> {
        val boundary = r.ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyMap()
        return String(r.bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to Part(Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1),
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    private fun find(slug: String) = services.firstOrNull { it.str("slug") == slug } ?: throw Fail(404, "Service not found.")

    // The list form of a service (data.Service / models.Service); the detail adds fields, timings and banner_images
    private fun service(s: JsonObject, detail: Boolean = false) = (if (detail) s.deepCopy() else s.without("fields", "timings", "banner_images"))
        .apply { add("cover_image", s.objs("banner_images").firstOrNull { it.bool("is_cover") }) }

    private fun event(e: JsonObject) = e.without("images", "schedules")

    // ---- availability: the service's dates (starts_at..ends_at, frequency or specific_dates) x timings, quota minus bookings
    private fun month(m: String?) = runCatching { YearMonth.parse(m) }.getOrNull() ?: invalid("month", "The month field must match the format Y-m.")
    private fun dates(s: JsonObject, m: YearMonth) = (1..m.lengthOfMonth()).map { m.atDay(it) }.filter { free(s, it).isNotEmpty() }.map { it.toString() }
    private fun day(iso: String?) = iso?.let { Instant.parse(it).atZone(zone).toLocalDate() }
    private fun cap(s: JsonObject) = (if (s.bool("is_quota_based")) s.int("online_quota") else s.int("max_attendees")) ?: Int.MAX_VALUE
    private fun left(s: JsonObject, t: JsonObject, d: LocalDate) = cap(s) - (booked["${t.id}@$d"] ?: 0)

    private fun free(s: JsonObject, d: LocalDate): List<JsonObject> {
        val start = day(s.str("starts_at")); val end = day(s.str("ends_at")); val specific = s.strs("specific_dates")
        val runs = when {
            s.str("status") != "active" || s.str("purchasable") == "no" || s.bool("is_donation") -> false
            d < LocalDate.now(zone) || (start != null && d < start) || (end != null && d > end) -> false
            specific.isNotEmpty() -> d.toString() in specific
            s.str("frequency") == "weekly" -> start == null || d.dayOfWeek == start.dayOfWeek
            s.str("frequency") == "monthly" -> start == null || d.dayOfMonth == start.dayOfMonth
            else -> true
        }
        return if (!runs) emptyList() else s.objs("timings").filter { it.str("status") == "active" && left(s, it, d) > 0 }
    }

    // ---- live streams, grouped by the app's own rules (LiveStreamViewModel.isLive/isUpcoming/isPast) ---------------
    private fun isLive(l: JsonObject): Boolean {
        if (l.str("type") == "constant" && l.bool("is_active")) return true
        val start = l.str("starts_at")?.let { Instant.parse(it) }; val end = l.str("ends_at")?.let { Instant.parse(it) }
        return l.str("type") == "scheduled" && l.bool("is_active") && start != null && end != null &&
            Instant.now().isAfter(start) && Instant.now().isBefore(end)
    }

    private fun isUpcoming(l: JsonObject) = l.str("type") == "scheduled" && l.bool("is_active") &&
        l.str("starts_at")?.let { Instant.now().isBefore(Instant.parse(it)) } == true

    private fun isPast(l: JsonObject) = when (l.str("type")) {
        "constant" -> !l.bool("is_active")
        "scheduled" -> l.str("ends_at")?.let { Instant.now().isAfter(Instant.parse(it)) } == true
        else -> false
    }

    private fun tree(v: Any?): JsonElement = gson.toJsonTree(v)
    private fun ids(list: List<JsonObject>) = list.forEachIndexed { i, o -> if (!o.has("id")) o.addProperty("id", i + 1) }
    private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
    private val JsonObject.id get() = int("id")!!
    private fun JsonObject.bool(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
    private fun JsonObject.strs(k: String) = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
    private fun JsonObject.objs(k: String) = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
    private fun JsonObject.without(vararg keys: String) = JsonObject().also { c -> entrySet().filter { it.key !in keys }.forEach { c.add(it.key, it.value) } }

    companion object {
        /** Razorpay key secret of the stand-in: signature = hex(HMAC_SHA256(KEY_SECRET, order_id + "|" + payment_id)). */
        val KEY_SECRET: String get() = System.getProperty("standin.razorpay.secret", "standin_key_secret")
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mN40GWDFTEMLQkAYi9pgUTZx2AAAAAASUVORK5CYII=")

        /** Starts a fresh stand-in (state seeded from stubs/api/data.json) on 127.0.0.1:[port]. */
        fun start(port: Int = 8085): ApiServer = ApiServer().also { s ->
            s.http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/") { ex ->
                s.delays[ex.requestURI.rawPath.removePrefix("/api/mobile")]?.let { Thread { Thread.sleep(it); s.handle(ex) }.start() } ?: s.handle(ex)
            }; start() }
        }
    }
}

fun main() {
    ApiServer.start()
    println("API stand-in on http://127.0.0.1:8085/api/mobile (X-Tenant: sri-temple)")
    Thread.currentThread().join()
}

// Backend replacement: the app's one server (ApiClient.baseURL) cannot be had here, so this
// small HTTP server stands in for it on 127.0.0.1 at a free port. It serves every endpoint of
// repository/reset/ApiService from state loaded from stubs/backend/seed.json: partners and their
// passwords, OTPs it makes, "sends" into sentCodes and checks, orders whose status each order action moves on, drivers,
// notifications, CMS pages, languages and labels; it computes earnings and weight charges.
// A refusal answers a non-200 status with the error JSON that ApiClient.getError reads.
// okhttp's MockWebServer does the HTTP part; the tests and the README's start command start it
// and set the system property api.base.url to its address.
package com.elrotix.xllaundrypartner.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class Backend(private val home: File = File("stubs/backend")) : Dispatcher() {

    private class Refusal(val code: Int, message: String) : Exception(message)

    private val data = JsonParser().parse(File(home, "seed.json").readText()).asJsonObject
    private val partners = data.getAsJsonArray("partners")
    private val orders = data.getAsJsonArray("orders")
    private val notifications = data.getAsJsonArray("notifications")

    /** Forgot-password codes by partner id, and the partners whose code was verified. */
    private val resetOtps = HashMap<String, String>()
    private val verifiedResets = HashSet<String>()

    /** New-mobile checks by verify_mobile_id: country code, mobile, otp and whether it was verified. */
    private val mobileChecks = HashMap<String, JsonObject>()

    /** The codes sent to partners by email or SMS, newest last: the app does not show them. */
    val sentCodes = CopyOnWriteArrayList<String>()

    /** Uploaded profile pictures by file name. */
    private val uploads = HashMap<String, ByteArray>()

    private val server = MockWebServer()
    lateinit var baseUrl: String
        private set

    /** Starts on 127.0.0.1 at a free port and returns the base URL the app's paths resolve against. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = server.url("/api/").toString()
        return baseUrl
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/api/")
        return try {
            when {
                path.startsWith("uploads/") -> image(path.removePrefix("uploads/"))
                path.startsWith("cms/page/") -> cmsPage(path.removePrefix("cms/page/"))
                else -> ok(route(path, Params(request)))
            }
        } catch (e: Refusal) {
            refuse(e.code, e.message!!)
        }
    }

    private fun route(path: String, p: Params): JsonElement = when (path) {
        "auth/sign-in-partner" -> signIn(p)
        "auth/forgot-password-partner" -> forgotPassword(p)
        "auth/verify-otp-partner" -> verifyResetOtp(p)
        "auth/reset-password-partner" -> resetPassword(p)
        "auth/check-email-mobile-exists" -> checkMobile(p)
        "auth/resend-otp-verify-mobile" -> resendMobileOtp(p)
        "auth/verify-mobile" -> verifyMobile(p)
        "auth/logout-delete-account" -> logout(p)
        "partner/get-profile" -> profile(partner(p["user_id"]))
        "partner/update-profile" -> updateProfile(p)
        "partner/change-password" -> changePassword(p)
        "partner/orders" -> JsonArray().apply {
            ordersOf(p["user_id"]).filter { it.str("status") in listOf("waiting", "pending") }.forEach { add(orderJson(it)) }
        }
        "partner/my-orders" -> myOrders(p)
        "partner/order-action" -> orderAction(p)
        "partner/change-cart-price" -> changeCartPrice(p)
        "partner/updated-price-after-weight" -> extraWeightCharge(p)
        "partner/get-earn-job" -> earnings(p)
        "partner/assign-delivery-staff-list" -> JsonArray().apply {
            data.getAsJsonArray("drivers").forEach { d ->
                add(pick(d.asJsonObject, "delivery_staff_id", "name", "profile_picture"))
            }
        }
        "notification/list" -> JsonArray().apply {
            partner(p["user_id"])
            notifications.filter { it.asJsonObject.str("user_id") == p["user_id"] }.forEach { add(it) }
        }
        "notification/delete" -> {
            partner(p["user_id"])
            notifications.removeAll { it.asJsonObject.str("user_id") == p["user_id"] }
            JsonObject()
        }
        "cms/list" -> JsonArray().apply {
            data.getAsJsonArray("cms").forEach { page ->
                val code = page.asJsonObject.str("code")
                add(JsonObject().apply { addProperty("code", code); addProperty("link", baseUrl + "cms/page/" + code) })
            }
        }
        "language/list" -> data.getAsJsonArray("languages")
        "label/list" -> labels(p["code"])
        else -> throw Refusal(404, "Unknown endpoint $path")
    }

    // Auth

    private fun account(p: Params): JsonObject {
        val found = if (p["email"].isNotEmpty()) {
            partners.objects().firstOrNull { it.str("email").equals(p["email"], ignoreCase = true) }
        } else {
            partners.objects().firstOrNull {
                it.str("mobile_country_code") == p["mobile_country_code"] && it.str("mobile") == p["mobile"]
            }
        }
        return found ?: throw Refusal(404, "No partner account matches these details.")
    }

    private fun signIn(p: Params): JsonElement {
        val partner = account(p)
        if (partner.str("password") != p["password"]) throw Refusal(401, "The password is incorrect.")
        partner.addProperty("player_id", p["player_id"])
        return profile(partner)
    }

    private fun forgotPassword(p: Params): JsonElement {
        val partner = account(p)
        val otp = newOtp()
        resetOtps[partner.str("user_id")] = otp
        verifiedResets.remove(partner.str("user_id"))
        return JsonObject().apply { addProperty("otp", otp) }
    }

    private fun verifyResetOtp(p: Params): JsonElement {
        val id = account(p).str("user_id")
        if (resetOtps[id] == null || resetOtps[id] != p["otp"]) throw Refusal(422, "The code is not valid.")
        verifiedResets.add(id)
        return JsonObject()
    }

    private fun resetPassword(p: Params): JsonElement {
        val partner = account(p)
        val id = partner.str("user_id")
        if (id !in verifiedResets) throw Refusal(403, "Please verify the code first.")
        if (p["password"].length < 6) throw Refusal(422, "The password needs at least 6 characters.")
        partner.addProperty("password", p["password"])
        verifiedResets.remove(id)
        resetOtps.remove(id)
        return JsonObject()
    }

    private fun checkMobile(p: Params): JsonElement {
        if (partners.objects().any { it.str("mobile_country_code") == p["mobile_country_code"] && it.str("mobile") == p["mobile"] }) {
            throw Refusal(409, "This mobile number is already in use.")
        }
        val id = UUID.randomUUID().toString()
        val check = JsonObject()
        check.addProperty("mobile_country_code", p["mobile_country_code"])
        check.addProperty("mobile", p["mobile"])
        check.addProperty("otp", newOtp())
        check.addProperty("verified", false)
        mobileChecks[id] = check
        return JsonObject().apply { addProperty("otp", check.str("otp")); addProperty("verify_mobile_id", id) }
    }

    private fun mobileCheck(p: Params) = mobileChecks[p["verify_mobile_id"]] ?: throw Refusal(404, "Unknown verification.")

    private fun resendMobileOtp(p: Params): JsonElement {
        val check = mobileCheck(p)
        check.addProperty("otp", newOtp())
        return JsonObject().apply { addProperty("otp", check.str("otp")); addProperty("verify_mobile_id", p["verify_mobile_id"]) }
    }

    private fun verifyMobile(p: Params): JsonElement {
        val check = mobileCheck(p)
        if (check.str("otp") != p["otp"]) throw Refusal(422, "The code is not valid.")
        check.addProperty("verified", true)
        return JsonObject()
    }

    private fun logout(p: Params): JsonElement {
        val partner = partner(p["user_id"])
        if (p["action"] == "delete") partners.remove(partner) else partner.addProperty("player_id", "")
        return JsonObject()
    }

    // Partner

    private fun partner(userId: String) =
        partners.objects().firstOrNull { it.str("user_id") == userId } ?: throw Refusal(404, "Partner not found.")

    private fun profile(partner: JsonObject): JsonObject {
        val profile = pick(partner, "user_id", "name", "email", "mobile_country_code", "mobile", "status", "availability_status", "is_notification")
        val picture = partner.str("profile_picture")
        profile.addProperty("profile_picture", if (picture.isEmpty()) "" else baseUrl + picture)
        return profile
    }

    private fun updateProfile(p: Params): JsonElement {
        val partner = partner(p["user_id"])
        p.optional("name")?.let {
            if (it.isBlank()) throw Refusal(422, "The name cannot be empty.")
            partner.addProperty("name", it)
        }
        p.optional("mobile")?.let { mobile ->
            val countryCode = p["mobile_country_code"]
            if (mobileChecks.values.none { it.str("mobile") == mobile && it.str("mobile_country_code") == countryCode && it.get("verified").asBoolean }) {
                throw Refusal(403, "Please verify the new mobile number first.")
            }
            partner.addProperty("mobile_country_code", countryCode)
            partner.addProperty("mobile", mobile)
        }
        p.optional("is_notification")?.let { partner.addProperty("is_notification", it == "true") }
        p.optional("availability_status")?.let {
            if (it !in listOf("online", "offline")) throw Refusal(422, "Unknown availability status.")
            partner.addProperty("availability_status", it)
        }
        p.files["profile_picture"]?.let {
            val name = "profile_${partner.str("user_id")}_${uploads.size + 1}.jpg"
            uploads[name] = it
            partner.addProperty("profile_picture", "uploads/$name")
        }
        return profile(partner)
    }

    private fun changePassword(p: Params): JsonElement {
        val partner = partner(p["user_id"])
        if (partner.str("password") != p["old_password"]) throw Refusal(401, "The current password is incorrect.")
        if (p["new_password"].length < 6) throw Refusal(422, "The password needs at least 6 characters.")
        partner.addProperty("password", p["new_password"])
        return JsonObject()
    }

    // Orders

    private fun ordersOf(userId: String): List<JsonObject> {
        partner(userId)
        return orders.objects().filter { it.str("partner_id") == userId }
    }

    private fun order(p: Params) =
        ordersOf(p["user_id"]).firstOrNull { it.str("order_id") == p["order_id"] } ?: throw Refusal(404, "Order not found.")

    /** An order as the app reads it: image paths become URLs, the partner id stays here. */
    private fun orderJson(order: JsonObject): JsonObject {
        val copy = order.deepCopy()
        copy.remove("partner_id")
        copy.add("images", JsonArray().apply { order.getAsJsonArray("images").forEach { add(baseUrl + it.asString) } })
        return copy
    }

    private fun myOrders(p: Params): JsonElement {
        val past = listOf("delivered", "cancelled")
        val list = when (p["type"]) {
            "current" -> ordersOf(p["user_id"]).filter { it.str("status") !in past }
            "past" -> ordersOf(p["user_id"]).filter { it.str("status") in past }
            else -> throw Refusal(422, "The type is current or past.")
        }
        return JsonArray().apply { list.forEach { add(orderJson(it)) } }
    }

    /** Each action is allowed from one status and moves the order to the next. */
    private fun orderAction(p: Params): JsonElement {
        val order = order(p)
        val status = order.str("status")
        val action = p["action"]
        val allowed = when (action) {
            "accept", "reject" -> status == "waiting"
            "assign" -> status == "pending" && !order.get("is_none").asBoolean
            "arrived_at_shop" -> status == "pending" && order.get("is_none").asBoolean
            "request_payment" -> status == "at_the_shop"
            "assign_for_deliver" -> status == "confirmed"
            "delivered" -> status == "ready"
            else -> throw Refusal(422, "Unknown action $action.")
        }
        if (!allowed) throw Refusal(409, "An order that is $status cannot take the action $action.")
        when (action) {
            "assign" -> order.add("pickup_staff_details", staffFor(p))
            "assign_for_deliver" -> order.add("delivered_staff_details", staffFor(p))
            "request_payment" -> if (p["weight"].isNotEmpty()) order.addProperty("weight", p["weight"])
        }
        val next = mapOf(
            "accept" to "pending", "reject" to "cancelled", "assign" to "inprocess", "arrived_at_shop" to "at_the_shop",
            "request_payment" to "confirmed", "assign_for_deliver" to "assign_delivered", "delivered" to "delivered"
        )
        order.addProperty("status", next[action])
        return actionJson(order)
    }

    /** The driver picked by hand, or for "auto" the first one. */
    private fun staffFor(p: Params): JsonObject {
        val drivers = data.getAsJsonArray("drivers").objects()
        val driver = when (p["assign_type"]) {
            "manually" -> drivers.firstOrNull { it.str("delivery_staff_id") == p["delivery_staff_id"] }
                ?: throw Refusal(404, "Driver not found.")
            "auto" -> drivers.first()
            else -> throw Refusal(422, "The assign type is auto or manually.")
        }
        return pick(driver, "name", "mobile", "mobile_country_code", "profile_picture")
    }

    /** The order in the shorter form the order-action answer has. */
    private fun actionJson(order: JsonObject): JsonObject {
        val json = pick(order, "customer_id", "order_id", "default_currency", "display_date", "status", "total")
        json.add("name", order.get("customer_name"))
        json.add("profile_picture", order.get("customer_profile"))
        json.add("cart_info", JsonArray().apply {
            order.getAsJsonArray("cart_info").objects().forEach { cart ->
                val entry = pick(cart, "description", "service_category_id", "title")
                entry.add("items", JsonArray().apply {
                    cart.getAsJsonArray("items").objects().forEach { add(pick(it, "item_count", "price", "service_addon_id", "title", "total")) }
                })
                add(entry)
            }
        })
        return json
    }

    /** Stores the typed per-item amounts, the new total and the reason. */
    private fun changeCartPrice(p: Params): JsonElement {
        val order = order(p)
        if (order.str("status") != "at_the_shop") throw Refusal(409, "Prices change only while the order is at the shop.")
        if (p["reason"].isBlank()) throw Refusal(422, "Please give a reason for the new price.")
        val amounts = JsonParser().parse(p["data"]).asJsonArray.objects()
        for (amount in amounts) {
            val item = order.getAsJsonArray("cart_info").objects()
                .filter { it.str("service_category_id") == amount.str("service_category_id") }
                .flatMap { it.getAsJsonArray("items").objects() }
                .firstOrNull { it.str("service_addon_id") == amount.str("service_addon_id") }
                ?: throw Refusal(404, "Item not found in this order.")
            item.addProperty("amount", amount.str("amount"))
        }
        order.addProperty("total", p["total"].toDouble())
        order.addProperty("reason", p["reason"])
        return JsonArray().apply { add(orderJson(order)) }
    }

    /** The rate times the weight past the order's minimum, rounded to cents. */
    private fun extraWeightCharge(p: Params): JsonElement {
        val order = order(p)
        val weight = p["weight"].toDoubleOrNull() ?: throw Refusal(422, "The weight is not a number.")
        val extra = (weight - order.str("min_required_weight").toDouble()).coerceAtLeast(0.0) * data.get("extra_weight_rate").asDouble
        return JsonObject().apply { addProperty("extra_weight_charge", Math.round(extra * 100) / 100.0) }
    }

    /** Jobs this partner has taken: every order past waiting that was not cancelled. */
    private fun earnings(p: Params): JsonElement {
        val taken = ordersOf(p["user_id"]).filter { it.str("status") !in listOf("waiting", "cancelled") }
        return JsonObject().apply {
            addProperty("total_orders", taken.size)
            addProperty("default_currency", data.get("default_currency").asString)
            addProperty("total_earn", taken.sumOf { it.get("total").asDouble })
        }
    }

    // Content

    private fun labels(code: String): JsonElement {
        val language = code.ifEmpty { data.get("default_language").asString }
        val labels = data.getAsJsonObject("labels").getAsJsonObject(language) ?: throw Refusal(404, "Unknown language $code.")
        return JsonArray().apply {
            labels.entrySet().forEach { (key, value) ->
                add(JsonObject().apply { addProperty("code", key); add("value", value) })
            }
        }
    }

    private fun cmsPage(code: String): MockResponse {
        val page = data.getAsJsonArray("cms").objects().firstOrNull { it.str("code") == code }
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><h1>${page.str("title")}</h1><p>${page.str("body")}</p></body></html>")
    }

    private fun image(name: String): MockResponse {
        val bytes = uploads[name] ?: File(home, "uploads/$name").takeIf { it.isFile }?.readBytes()
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", if (name.endsWith(".png")) "image/png" else "image/jpeg")
            .setBody(Buffer().write(bytes))
    }

    // JSON

    private fun ok(payload: JsonElement) = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(Gson().toJson(JsonObject().apply { add("error", JsonObject()); add("payload", payload); addProperty("status", 200) }))

    private fun refuse(code: Int, message: String): MockResponse {
        val error = JsonObject()
        error.addProperty("code", code)
        error.addProperty("field", "")
        error.addProperty("message", message)
        error.addProperty("description", "")
        val body = JsonObject().apply { add("payload", JsonNull.INSTANCE); add("error", error); addProperty("status", "error") }
        return MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))
    }

    private fun newOtp() = String.format(Locale.US, "%04d", Random.nextInt(10000)).also { sentCodes.add(it) }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonArray.objects() = map { it.asJsonObject }

    private fun pick(from: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { add(it, from.get(it)) } }

    /** The query, form fields and multipart parts of a request; a missing text field reads as "". */
    private class Params(request: RecordedRequest) {
        private val fields = HashMap<String, String>()
        val files = HashMap<String, ByteArray>()

        init {
            val url = request.requestUrl!!
            url.queryParameterNames.forEach { fields[it] = url.queryParameter(it) ?: "" }
            val type = request.getHeader("Content-Type") ?: ""
            if (type.startsWith("application/x-www-form-urlencoded")) {
                request.body.readUtf8().split("&").filter { it.isNotEmpty() }.forEach {
                    val (key, value) = (it.split("=", limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
                    fields[key] = value
                }
            } else if (type.startsWith("multipart/")) {
                val reader = MultipartReader(request.body, type.toMediaType().parameter("boundary")!!)
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: continue
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                    if (disposition.contains("filename=")) files[name] = part.body.readByteArray() else fields[name] = part.body.readUtf8()
                }
            }
        }

        operator fun get(key: String) = fields[key] ?: ""

        fun optional(key: String): String? = fields[key]
    }
}

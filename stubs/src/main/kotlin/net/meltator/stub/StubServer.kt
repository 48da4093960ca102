// Part of the stand-in for the Meltator app's server (the real one can't be had here):
// an in-memory HTTP server answering the calls the app makes, for running the app and its tests
// against. Everything it answers is computed from what was sent and what it holds in memory.
package net.meltator.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The stand-in server. [start] binds 127.0.0.1:[port] (0 picks a free port); [stop] ends it.
 *
 * API paths live under /v1/ (auth/verification, auth/login, auth/token, auth/logout, user, tasks,
 * polling, billing); the static files are /example.json, /prompts.json and /latest.json, with the
 * pictures and downloads they point to under /samples/, /files/ and /download/.
 */
class StubServer(
    port: Int = 0,
    version: String = "1.0.2",
    tokenTtlSeconds: Long = 3600,
    /** Credits a new account starts with. Nothing ever adds credits. */
    val startingCredits: Int = 100,
    /** Credits one task costs. */
    val taskCost: Int = 10,
    /** Largest accepted upload (the "file" part), in bytes; larger ones get 413. */
    val maxUploadBytes: Long = 10L * 1024 * 1024,
) {
    /** What /latest.json reports; may be changed while running. */
    @Volatile
    var version: String = version

    /** Lifetime of access tokens issued from now on, in seconds (0 = already expired). */
    @Volatile
    var tokenTtlSeconds: Long = tokenTtlSeconds

    /** How long each task stays Pending before its work runs, in milliseconds. */
    @Volatile
    var taskDelayMillis: Long = 0

    private val requestedPort = port

    @Volatile
    private var boundPort = port
    private var server: HttpServer? = null
    private var requestPool: ExecutorService? = null
    private var workPool: ExecutorService? = null

    val port: Int get() = boundPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val logLines = ArrayList<String>()

    /** A snapshot of the log: requests ("METHOD /path?query STATUS") and events. */
    val log: List<String> get() = synchronized(logLines) { logLines.toList() }

    // ---- state, all guarded by lock -------------------------------------------------------------

    private class PendingCode(val code: String, val expiresAt: Long)

    private class Account(val uid: String, val email: String, var credits: Int, val createdAt: Long) {
        var updatedAt = createdAt
        val subDate = createdAt
        val nextResetDate = createdAt + 30L * 24 * 3600 * 1000
    }

    private class Grant(val uid: String, val expiresAt: Long)

    private class TaskRecord(val id: String, val uid: String, val prompt: String) {
        @Volatile var result: String? = null
        @Volatile var done = false
    }

    private class BillingRecord(val id: String, val cost: Int, val createdAt: Long)

    private val lock = Any()
    private val random = SecureRandom()
    private val codes = HashMap<String, PendingCode>()
    private val accountsByEmail = HashMap<String, Account>()
    private val accountsByUid = HashMap<String, Account>()
    private val accessTokens = HashMap<String, Grant>()
    private val refreshTokens = HashMap<String, String>() // refresh token -> uid
    private val tasks = HashMap<String, TaskRecord>()
    private val billings = HashMap<String, MutableList<BillingRecord>>() // uid -> oldest first
    private val files = ConcurrentHashMap<String, ByteArray>() // task id -> PNG

    private val createdAt = System.currentTimeMillis()
    private var samplePromptList = listOf(
        "Make it gray",
        "Invert the colors",
        "Mirror it left to right",
        "Flip it upside down",
    )
    private var sampleImages: List<ByteArray>? = null
    private var samplesUpdatedAt = createdAt
    private var promptList = listOf(
        "Make it gray",
        "Invert the colors",
        "Flip it upside down",
        "Mirror it left to right",
        "Turn it grey and mirror it",
        "Give it an old sepia look",
    )
    private var promptsUpdatedAt = createdAt

    /** The prompts of /example.json; setting them redraws the samples and moves lastUpdated. */
    var samplePrompts: List<String>
        get() = synchronized(lock) { samplePromptList }
        set(value) = synchronized(lock) {
            samplePromptList = value.toList()
            sampleImages = null
            samplesUpdatedAt = later(samplesUpdatedAt)
        }

    /** The list of /prompts.json; setting it moves its lastUpdated. */
    var prompts: List<String>
        get() = synchronized(lock) { promptList }
        set(value) = synchronized(lock) {
            promptList = value.toList()
            promptsUpdatedAt = later(promptsUpdatedAt)
        }

    /** The code last sent to [email] and not used yet (what the log shows), for tests. */
    fun verificationCode(email: String): String? =
        synchronized(lock) { codes[email.trim().lowercase()]?.code }

    // ---- lifecycle ------------------------------------------------------------------------------

    fun start(): StubServer {
        synchronized(this) {
            if (server != null) return this
            val http = HttpServer.create(
                InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), requestedPort),
                0,
            )
            val requests = Executors.newFixedThreadPool(4, daemonThreads("stub-http"))
            http.executor = requests
            http.createContext("/") { exchange -> handle(exchange) }
            workPool = Executors.newFixedThreadPool(2, daemonThreads("stub-work"))
            requestPool = requests
            server = http
            http.start()
            boundPort = http.address.port
        }
        note("stub server listening on $baseUrl")
        return this
    }

    fun stop() {
        synchronized(this) {
            server?.stop(0)
            server = null
            requestPool?.shutdownNow()
            requestPool = null
            workPool?.shutdownNow()
            workPool = null
        }
    }

    // ---- plumbing -------------------------------------------------------------------------------

    private class Reply(
        val status: Int,
        val body: ByteArray,
        val contentType: String,
        val headers: Map<String, String> = emptyMap(),
    )

    /** Thrown to answer at once with [reply]. */
    private class Halt(val reply: Reply) : RuntimeException(null, null, false, false)

    private fun note(line: String) {
        synchronized(logLines) { logLines += line }
        println("[stub] $line")
    }

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                route(ex)
            } catch (h: Halt) {
                h.reply
            } catch (e: Exception) {
                note("internal error on ${ex.requestMethod} ${ex.requestURI}: $e")
                error(500, "internal_error", "Internal server error")
            }
            drain(ex)
            for ((k, v) in reply.headers) ex.responseHeaders.set(k, v)
            ex.responseHeaders.set("Content-Type", reply.contentType)
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
            ex.responseBody.use { it.write(reply.body) }
            note("${ex.requestMethod} ${ex.requestURI} ${reply.status}")
        } catch (e: Exception) {
            note("failed to answer ${ex.requestMethod} ${ex.requestURI}: $e")
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.path.let { if (it.length > 1) it.trimEnd('/') else it }
        val query = parseQuery(ex.requestURI.rawQuery)
        fun only(allowed: String, handler: () -> Reply): Reply =
            if (method == allowed) {
                handler()
            } else {
                error(405, "method_not_allowed", "Use $allowed for $path", mapOf("Allow" to allowed))
            }
        return when {
            path == "/v1/auth/verification" -> only("POST") { verification(ex) }
            path == "/v1/auth/login" -> only("POST") { login(ex) }
            path == "/v1/auth/token" -> only("POST") { refresh(ex) }
            path == "/v1/auth/logout" -> only("POST") { logout(ex) }
            path == "/v1/user" -> only("GET") { user(ex) }
            path == "/v1/tasks" -> only("POST") { createTask(ex) }
            path == "/v1/polling" -> only("GET") { polling(ex, query) }
            path == "/v1/billing" -> only("GET") { billing(ex, query) }
            path == "/example.json" -> only("GET") { examples() }
            path == "/prompts.json" -> only("GET") { promptsJson() }
            path == "/latest.json" -> only("GET") { latest() }
            path.startsWith("/samples/") -> only("GET") { sample(path) }
            path.startsWith("/files/") -> only("GET") { file(path) }
            path.startsWith("/download/") -> only("GET") { download(path) }
            else -> error(404, "not_found", "No such path: $path")
        }
    }

    private fun json(status: Int, body: JsonElement, headers: Map<String, String> = emptyMap()) =
        Reply(status, body.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8", headers)

    private fun error(status: Int, code: String, message: String, headers: Map<String, String> = emptyMap()) =
        json(status, buildJsonObject { put("code", code); put("message", message) }, headers)

    private fun unauthorized(message: String) =
        Halt(error(401, "unauthorized", message, mapOf("WWW-Authenticate" to "Bearer realm=\"meltator\"")))

    /** Reads the request body; null when it is longer than [cap] (the rest is still read away). */
    private fun readBody(ex: HttpExchange, cap: Long): ByteArray? {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(64 * 1024)
        var total = 0L
        val input = ex.requestBody
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            if (total + n <= cap) out.write(buf, 0, n)
            total += n
        }
        return if (total > cap) null else out.toByteArray()
    }

    private fun drain(ex: HttpExchange) {
        try {
            val buf = ByteArray(64 * 1024)
            while (true) {
                if (ex.requestBody.read(buf) < 0) break
            }
        } catch (_: Exception) {
            // Nothing more to read.
        }
    }

    /**
     * The body as a JSON object. A body that is a JSON string holding an object (the app's auth
     * calls encode their map to text first) is unwrapped once.
     */
    private fun jsonBody(ex: HttpExchange): JsonObject {
        val bytes = readBody(ex, 1024 * 1024)
            ?: throw Halt(error(413, "payload_too_large", "The request body is too large"))
        val parsed = try {
            var element = Json.parseToJsonElement(bytes.toString(Charsets.UTF_8))
            if (element is JsonPrimitive && element.isString) element = Json.parseToJsonElement(element.content)
            element as? JsonObject
        } catch (e: Exception) {
            null
        }
        return parsed ?: throw Halt(error(400, "invalid_request", "The body must be a JSON object"))
    }

    private fun JsonObject.text(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = URLDecoder.decode(if (eq < 0) pair else pair.substring(0, eq), Charsets.UTF_8)
            val value = if (eq < 0) "" else URLDecoder.decode(pair.substring(eq + 1), Charsets.UTF_8)
            out.putIfAbsent(key, value)
        }
        return out
    }

    private fun now() = System.currentTimeMillis()

    private fun later(previous: Long) = maxOf(now(), previous + 1)

    private fun newToken(prefix: String): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return prefix + bytes.joinToString("") { "%02x".format(it) }
    }

    private fun newId(): String = java.util.UUID.randomUUID().toString()

    /** The account of the request's bearer token, or a 401 with a Bearer challenge. */
    private fun requireAccount(ex: HttpExchange): Account {
        val header = ex.requestHeaders.getFirst("Authorization")
            ?: throw unauthorized("Missing bearer token")
        if (!header.startsWith("Bearer ", ignoreCase = true)) throw unauthorized("Missing bearer token")
        val token = header.substring(7).trim()
        synchronized(lock) {
            val grant = accessTokens[token] ?: throw unauthorized("Invalid access token")
            if (now() >= grant.expiresAt) {
                accessTokens.remove(token)
                throw unauthorized("The access token has expired")
            }
            return accountsByUid[grant.uid] ?: throw unauthorized("Invalid access token")
        }
    }

    /** New credentials for [uid]; call with lock held. */
    private fun issueCredentials(uid: String): JsonObject {
        val ttl = tokenTtlSeconds
        val access = newToken("at_")
        val refresh = newToken("rt_")
        accessTokens[access] = Grant(uid, now() + ttl * 1000)
        refreshTokens[refresh] = uid
        return buildJsonObject {
            put("token_type", "Bearer")
            put("access_token", access)
            put("refresh_token", refresh)
            put("expires_in", ttl)
        }
    }

    // ---- API ------------------------------------------------------------------------------------

    private fun verification(ex: HttpExchange): Reply {
        val email = jsonBody(ex).text("email")?.trim()?.lowercase()
        if (email == null || !EMAIL.matches(email)) {
            return error(400, "invalid_email", "A valid email address is required")
        }
        val code = "%06d".format(random.nextInt(1_000_000))
        synchronized(lock) { codes[email] = PendingCode(code, now() + CODE_TTL_MILLIS) }
        note("verification code for $email: $code")
        return json(200, JsonObject(emptyMap()))
    }

    private fun login(ex: HttpExchange): Reply {
        val body = jsonBody(ex)
        val email = body.text("username")?.trim()?.lowercase()
        val code = body.text("password")?.trim()
        if (email.isNullOrEmpty() || code.isNullOrEmpty()) {
            return error(400, "invalid_request", "username and password are required")
        }
        var created = false
        val credentials = synchronized(lock) {
            val pending = codes[email]
            if (pending == null || pending.code != code || now() > pending.expiresAt) {
                // No WWW-Authenticate here: this 401 is a wrong code, not a missing token.
                return error(401, "invalid_code", "Invalid verification code")
            }
            codes.remove(email)
            val account = accountsByEmail[email] ?: Account(newId(), email, startingCredits, now()).also {
                accountsByEmail[email] = it
                accountsByUid[it.uid] = it
                created = true
            }
            issueCredentials(account.uid)
        }
        note(if (created) "new user $email with $startingCredits credits" else "login $email")
        return json(200, credentials)
    }

    private fun refresh(ex: HttpExchange): Reply {
        val body = jsonBody(ex)
        val grantType = body.text("grant_type")
        if (grantType != "refresh_token") {
            return error(400, "unsupported_grant_type", "grant_type must be refresh_token")
        }
        val token = body.text("refresh_token")
        val credentials = synchronized(lock) {
            val uid = token?.let { refreshTokens.remove(it) }
            if (uid == null || accountsByUid[uid] == null) {
                // No Bearer challenge on this one either, so a client does not try to refresh the
                // refresh call.
                return error(401, "unauthorized", "Unknown refresh token")
            }
            issueCredentials(uid)
        }
        note("tokens refreshed")
        return json(200, credentials)
    }

    private fun logout(ex: HttpExchange): Reply {
        val header = ex.requestHeaders.getFirst("Authorization")
        if (header != null && header.startsWith("Bearer ", ignoreCase = true)) {
            val token = header.substring(7).trim()
            synchronized(lock) {
                val grant = accessTokens.remove(token)
                if (grant != null) refreshTokens.values.removeIf { it == grant.uid }
            }
        }
        return json(200, JsonObject(emptyMap()))
    }

    private fun user(ex: HttpExchange): Reply {
        val account = requireAccount(ex)
        val body = synchronized(lock) {
            buildJsonObject {
                put("uid", account.uid)
                put("email", account.email)
                put("status", "Active")
                put("credits", account.credits)
                put("subLevel", "Free")
                put("subDate", account.subDate)
                put("nextResetDate", account.nextResetDate)
                put("updatedAt", account.updatedAt)
                put("createdAt", account.createdAt)
            }
        }
        return json(200, body)
    }

    private fun taskJson(task: TaskRecord): JsonObject = buildJsonObject {
        val done = task.done
        put("id", task.id)
        put("status", if (done) "Done" else "Pending")
        put("result", if (done) task.result else null)
    }

    private fun createTask(ex: HttpExchange): Reply {
        // The body is read first so an early answer never cuts an upload off mid-way.
        val body = readBody(ex, maxUploadBytes + MULTIPART_SLACK)
        val account = requireAccount(ex)
        if (body == null) return tooLarge()
        val boundary = Multipart.boundary(ex.requestHeaders.getFirst("Content-Type"))
            ?: return error(400, "invalid_request", "Expected multipart/form-data with a boundary")
        val parts = Multipart.parse(body, boundary)
            ?: return error(400, "invalid_request", "Malformed multipart body")
        val prompt = parts.firstOrNull { it.name == "prompt" }?.text?.trim()
        if (prompt.isNullOrEmpty()) return error(400, "invalid_request", "A prompt is required")
        val file = parts.firstOrNull { it.name == "file" }
            ?: return error(400, "invalid_request", "A file is required")
        if (file.data.isEmpty()) return error(400, "invalid_request", "The file is empty")
        if (file.data.size > maxUploadBytes) return tooLarge()
        val type = file.contentType?.substringBefore(';')?.trim()?.lowercase()
        if (type != null && !type.startsWith("image/") && type != "application/octet-stream") {
            return error(415, "unsupported_media_type", "The file must be an image (WebP, PNG or JPEG)")
        }
        val task = synchronized(lock) {
            if (account.credits < taskCost) {
                return error(
                    402,
                    "insufficient_balance",
                    "Insufficient balance: an edit costs $taskCost credits, you have ${account.credits}",
                )
            }
            val at = now()
            account.credits -= taskCost
            account.updatedAt = at
            billings.getOrPut(account.uid) { ArrayList() } += BillingRecord(newId(), taskCost, at)
            TaskRecord(newId(), account.uid, prompt).also { tasks[it.id] = it }
        }
        note(
            "task ${task.id} for ${account.email}: \"$prompt\" -> ${Images.editsFor(prompt)}, " +
                "${file.data.size} bytes ${file.contentType ?: "?"} (${file.fileName ?: "no name"}), " +
                "$taskCost credits charged",
        )
        val pool = workPool ?: return error(503, "service_unavailable", "Server is stopping")
        val data = file.data
        pool.execute { runTask(task, data) }
        return json(200, taskJson(task))
    }

    private fun tooLarge() =
        error(413, "payload_too_large", "The file is too large (at most $maxUploadBytes bytes)")

    private fun runTask(task: TaskRecord, upload: ByteArray) {
        try {
            val delay = taskDelayMillis
            if (delay > 0) Thread.sleep(delay)
            val png = try {
                Images.process(upload, task.prompt)
            } catch (e: Exception) {
                null
            }
            if (png != null) {
                files[task.id] = png
                task.result = "$baseUrl/files/${task.id}.png"
            }
            task.done = true
            note(
                if (png != null) "task ${task.id} done: ${task.result}"
                else "task ${task.id} done without result: the upload could not be decoded",
            )
        } catch (_: InterruptedException) {
            // The server is stopping.
        }
    }

    private fun polling(ex: HttpExchange, query: Map<String, String>): Reply {
        val account = requireAccount(ex)
        val id = query["id"]?.trim()
        if (id.isNullOrEmpty()) return error(400, "invalid_request", "The id parameter is required")
        val task = synchronized(lock) { tasks[id] }
        if (task == null || task.uid != account.uid) return error(404, "not_found", "No such task: $id")
        return json(200, taskJson(task))
    }

    private fun billing(ex: HttpExchange, query: Map<String, String>): Reply {
        val account = requireAccount(ex)
        // Pages are zero-based, as the app's BillingModel asks for them.
        val page = query["page"]?.let { it.toIntOrNull() ?: -1 } ?: 0
        val limit = query["limit"]?.let { it.toIntOrNull() ?: -1 } ?: DEFAULT_PAGE_SIZE
        if (page < 0) return error(400, "invalid_request", "page must be a whole number from 0")
        if (limit < 1) return error(400, "invalid_request", "limit must be a whole number from 1")
        val size = minOf(limit, MAX_PAGE_SIZE)
        val rows = synchronized(lock) {
            val all = billings[account.uid].orEmpty().asReversed()
            val from = page.toLong() * size
            if (from >= all.size) emptyList() else all.subList(from.toInt(), minOf(all.size, from.toInt() + size)).toList()
        }
        return json(
            200,
            buildJsonArray {
                for (row in rows) {
                    add(buildJsonObject {
                        put("id", row.id)
                        put("cost", row.cost)
                        put("createdAt", row.createdAt)
                    })
                }
            },
        )
    }

    // ---- static files ---------------------------------------------------------------------------

    private fun examples(): Reply {
        val (list, updated) = synchronized(lock) { samplePromptList to samplesUpdatedAt }
        return json(
            200,
            buildJsonObject {
                put("result", buildJsonArray {
                    list.forEachIndexed { i, prompt ->
                        add(buildJsonObject {
                            put("prompt", prompt)
                            put("url", "$baseUrl/samples/${i + 1}.png")
                        })
                    }
                })
                put("lastUpdated", updated)
            },
        )
    }

    /** Sample n's picture: source picture n with the edit its prompt asks for. */
    private fun sampleImage(n: Int): ByteArray? = synchronized(lock) {
        val images = sampleImages ?: samplePromptList.mapIndexed { i, prompt ->
            Images.png(Images.apply(Images.samplePicture(i), Images.editsFor(prompt)))
        }.also { sampleImages = it }
        images.getOrNull(n - 1)
    }

    private fun sample(path: String): Reply {
        val n = SAMPLE_PATH.matchEntire(path)?.groupValues?.get(1)?.toIntOrNull()
        val png = n?.let { sampleImage(it) } ?: return error(404, "not_found", "No such sample: $path")
        return Reply(200, png, "image/png")
    }

    private fun promptsJson(): Reply {
        val (list, updated) = synchronized(lock) { promptList to promptsUpdatedAt }
        return json(
            200,
            buildJsonObject {
                put("result", buildJsonArray { list.forEach { add(JsonPrimitive(it)) } })
                put("lastUpdated", updated)
            },
        )
    }

    private fun latest(): Reply {
        val v = version
        return json(
            200,
            buildJsonObject {
                put("version", v)
                put("link", "$baseUrl/download/meltator-$v.apk")
            },
        )
    }

    private fun file(path: String): Reply {
        val id = FILE_PATH.matchEntire(path)?.groupValues?.get(1)
        val png = id?.let { files[it] } ?: return error(404, "not_found", "No such file: $path")
        return Reply(200, png, "image/png")
    }

    private fun download(path: String): Reply {
        val v = APK_PATH.matchEntire(path)?.groupValues?.get(1)
            ?: return error(404, "not_found", "No such download: $path")
        return Reply(
            200,
            Images.apk(v),
            "application/vnd.android.package-archive",
            mapOf("Content-Disposition" to "attachment; filename=\"meltator-$v.apk\""),
        )
    }

    private companion object {
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        val SAMPLE_PATH = Regex("^/samples/(\\d+)\\.png$")
        val FILE_PATH = Regex("^/files/([0-9a-fA-F-]+)\\.png$")
        val APK_PATH = Regex("^/download/meltator-([0-9A-Za-z._-]+)\\.apk$")
        const val CODE_TTL_MILLIS = 10L * 60 * 1000
        const val MULTIPART_SLACK = 1024L * 1024
        const val DEFAULT_PAGE_SIZE = 20
        const val MAX_PAGE_SIZE = 100

        fun daemonThreads(name: String): ThreadFactory {
            val count = AtomicInteger()
            return ThreadFactory { r ->
                Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
            }
        }
    }
}

/**
 * Runs the stand-in until the process ends.
 * Options: --port N (8080), --version V (1.0.2), --token-ttl SECONDS (3600), --credits N (100),
 * --task-cost N (10), --max-upload BYTES (10 MiB), --task-delay MILLIS (0).
 */
fun main(args: Array<String>) {
    var port = 8080
    var version = "1.0.2"
    var ttl = 3600L
    var credits = 100
    var cost = 10
    var maxUpload = 10L * 1024 * 1024
    var delay = 0L
    var i = 0
    fun value(): String = args.getOrNull(++i) ?: throw IllegalArgumentException("${args[i - 1]} needs a value")
    while (i < args.size) {
        when (args[i]) {
            "--port" -> port = value().toInt()
            "--version" -> version = value()
            "--token-ttl" -> ttl = value().toLong()
            "--credits" -> credits = value().toInt()
            "--task-cost" -> cost = value().toInt()
            "--max-upload" -> maxUpload = value().toLong()
            "--task-delay" -> delay = value().toLong()
            "--help", "-h" -> {
                println(
                    "options: --port N (8080) --version V (1.0.2) --token-ttl SECONDS (3600) " +
                        "--credits N (100) --task-cost N (10) --max-upload BYTES (10485760) --task-delay MILLIS (0)",
                )
                return
            }
            else -> throw IllegalArgumentException("unknown option ${args[i]} (try --help)")
        }
        i++
    }
    val server = StubServer(port, version, ttl, credits, cost, maxUpload)
    server.taskDelayMillis = delay
    server.start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    CountDownLatch(1).await()
}

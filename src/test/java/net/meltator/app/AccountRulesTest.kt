/*
 * Robolectric tests of account rules: the login model's gating, how HTTP failures map to Error
 * values, token renewal, and the profile model keeping its user when a refresh fails. Most tests
 * talk to StandIn.server through Http objects built on one shared Session. One test runs its own
 * loopback HttpServer and points an Http at it through the SERVER_SETTING system property. The
 * models work on the main looper, so the tests drive them with ShadowLooper.idleMainLooper, either
 * directly or through until.
 */
package net.meltator.app

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import net.meltator.app.core.Error
import net.meltator.app.core.Http
import net.meltator.app.core.SERVER_SETTING
import net.meltator.app.core.Session
import net.meltator.app.core.repository.AuthenticationRepository
import net.meltator.app.core.repository.UserRepository
import net.meltator.app.core.service.AuthenticationService
import net.meltator.app.core.service.UserService
import net.meltator.app.model.LoginEvent
import net.meltator.app.model.LoginModel
import net.meltator.app.model.ProfileEvent
import net.meltator.app.model.ProfileModel
import net.meltator.app.utils.formatNumberWithComma
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val server = StandIn.server
    private val session = Session(ApplicationProvider.getApplicationContext())
    /**
     * Each call builds a new repository, and with no argument a new Http on the shared session as
     * well.
     */
    private fun users(http: Http = Http(session)) = UserRepository(UserService(http))

    /** Runs the main looper (the models' scope) until [done]. */
    private fun until(done: () -> Boolean) {
        // The deadline is 10 s. check throws "timed out", so a model that never settles fails the
        // test instead of hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            // The short sleep gives work on other threads, such as network calls, time to post
            // back to the main looper before the next idle.
            Thread.sleep(10)
        }
    }

    /**
     * canSend needs a non-blank email and agreement. A blank email with agreement gives false, a
     * real email gives true, and withdrawing agreement gives false again. canLogin becomes true
     * with agreement off, so it depends only on a non-blank code.
     */
    @Test
    fun sendAndLoginAreGated() {
        val http = Http(session)
        val model = LoginModel(session, users(http), AuthenticationRepository(AuthenticationService(http), session))
        // Idling after each event applies it to the state before the next assertion.
        fun on(event: LoginEvent) = model.emit(event).also { ShadowLooper.idleMainLooper() }
        on(LoginEvent.EmailChanged("  "))
        on(LoginEvent.AgreeChanged(true))
        assertFalse(model.state.value.canSend)
        on(LoginEvent.EmailChanged("a@example.com"))
        assertTrue(model.state.value.canSend)
        on(LoginEvent.AgreeChanged(false))
        assertFalse(model.state.value.canSend)
        on(LoginEvent.CodeChanged(" "))
        assertFalse(model.state.value.canLogin)
        on(LoginEvent.CodeChanged("123456"))
        assertTrue(model.state.value.canLogin)
    }

    @Test
    fun failuresMapToErrors() = runTest {
        // A tiny server answering with the status the email names; 0 drops the connection.
        val tiny = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        tiny.createContext("/") { ex ->
            val status = Regex("(\\d+)@").find(ex.requestBody.readBytes().decodeToString())!!.groupValues[1].toInt()
            // Only 400 gets a JSON body with code and message. Every other status gets plain text.
            val body = if (status == 400) """{"code":"taken","message":"Name taken"}""" else "plain"
            ex.responseHeaders.set("Content-Type", if (status == 400) "application/json" else "text/plain")
            // For status 0 no headers are sent, so closing the exchange ends the connection
            // without any response.
            if (status > 0) ex.sendResponseHeaders(status, body.length.toLong()).also { ex.responseBody.write(body.toByteArray()) }
            ex.close()
        }
        tiny.start()
        // The property points at the tiny server only while http.client is read, and it is
        // restored afterwards. The test relies on the client taking the address at that point.
        val saved = System.getProperty(SERVER_SETTING)
        val http = Http(session)
        try {
            System.setProperty(SERVER_SETTING, "http://127.0.0.1:${tiny.address.port}")
            http.client
        } finally {
            System.setProperty(SERVER_SETTING, saved)
        }
        val service = AuthenticationService(http)
        suspend fun send(status: Int) = service.send("$status@example.com").exceptionOrNull()
        try {
            // 400 keeps the server's own code and message. 502, 429 and 413 map to fixed errors.
            // An unknown status with a plain body gives the parse error, and a dropped connection
            // gives the network error.
            assertEquals(Error("taken", "Name taken"), send(400))
            assertEquals(Error("service_unavailable", "Service unavailable"), send(502))
            assertEquals(Error("too_many_requests", "Too many requests, please try again later"), send(429))
            assertEquals(Error("payload_too_large", "The file is too large"), send(413))
            assertEquals(Error("error", "Failed to parse response"), send(418))
            assertEquals(Error("error", "Network request failed"), send(0))
        } finally {
            tiny.stop(0)
        }
    }

    @Test
    fun expiredTokensAreRenewedAndARefusedRefreshSignsOut() = runBlocking {
        // Logging in with a token lifetime of 0 stores an access token that is already expired.
        // getUser must still succeed by renewing it, so the stored access token changes. Saving
        // tokens the server refuses then makes getUser fail and logs the session out.
        withTimeout(30_000) {
            val email = "refresh@example.com"
            val auth = AuthenticationService(Http(session))
            auth.send(email).getOrThrow()
            server.tokenTtlSeconds = 0
            try {
                AuthenticationRepository(auth, session).login(email, server.verificationCode(email)!!).getOrThrow()
            } finally {
                // The lifetime is reset in finally, so later logins on the shared server get
                // normal tokens even if this login fails.
                server.tokenTtlSeconds = 3600
            }
            val expired = session.accessToken.first()
            assertEquals(email, users().getUser().getOrThrow().email)
            assertNotEquals(expired, session.accessToken.first())

            session.saveTokens("at_revoked", "rt_revoked", 3600)
            assertTrue(users().getUser().isFailure)
            assertFalse(session.logged.first())
        }
    }

    @Test
    fun aMissingUserNeverClearsTheOneShown() {
        val shown = runBlocking { StandIn.signIn("keep@example.com").user.first() }
        val model = ProfileModel(session, users())
        model.emit(ProfileEvent.Load)
        until { model.state.value.user == shown }
        runBlocking { session.clear() } // the stored user goes, and the server now refuses
        ShadowLooper.idleMainLooper()
        model.emit(ProfileEvent.Refresh)
        // Waiting for isRefreshing to turn true and then false shows that the refresh really ran
        // and failed before the user is compared.
        until { model.state.value.isRefreshing }
        until { !model.state.value.isRefreshing }
        assertEquals(shown, model.state.value.user)
        assertEquals("12,345", formatNumberWithComma(12345))
    }
}

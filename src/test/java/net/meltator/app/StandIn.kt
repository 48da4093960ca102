package net.meltator.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Config
import net.meltator.app.core.Http
import net.meltator.app.core.SERVER_SETTING
import net.meltator.app.core.Session
import net.meltator.app.core.repository.AuthenticationRepository
import net.meltator.app.core.repository.UserRepository
import net.meltator.app.core.service.AuthenticationService
import net.meltator.app.core.service.UserService
import net.meltator.stub.StubServer
import org.junit.rules.ExternalResource

/**
 * The stand-in server of stubs/, started once per test sandbox on a free port; the setting points
 * the app's HTTP client at it.
 */
object StandIn {
    val server: StubServer by lazy {
        StubServer().start().also { System.setProperty(SERVER_SETTING, it.baseUrl); AndroidLikeHttp.install() }
    }

    /** Signs in as the login screen does, with the code that the stand-in wrote to its log. */
    fun signIn(email: String = "user@example.com"): Session = runBlocking {
        val session = Session(ApplicationProvider.getApplicationContext())
        val service = AuthenticationService(Http(session))
        service.send(email).getOrThrow()
        val code = Regex("verification code for $email: (\\d{6})").findAll(server.log.joinToString("\n")).last().groupValues[1]
        AuthenticationRepository(service, session).login(email, code).getOrThrow()
        session.save(UserRepository(UserService(Http(session))).getUser().getOrThrow())
        session
    }
}

/**
 * Signs out and forgets the stamps of the server's samples and prompts, before and after a test:
 * the app's DataStores outlive each test's database within one JVM, and a kept stamp would keep
 * the next test's fresh database empty.
 */
internal fun freshState() = object : ExternalResource() {
    override fun before() = reset()
    override fun after() = reset()
    private fun reset() = runBlocking {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        Session(ctx).clear()
        Config(ctx).saveSampleLastUpdated(0)
        Config(ctx).savePromptsLastUpdated(0)
    }
}

package net.meltator.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.meltator.app.core.Http
import net.meltator.app.core.Session
import net.meltator.app.core.entity.File
import net.meltator.app.core.pointAtServer
import net.meltator.app.core.repository.AuthenticationRepository
import net.meltator.app.core.repository.BillingRepository
import net.meltator.app.core.repository.TaskRepository
import net.meltator.app.core.service.AuthenticationService
import net.meltator.app.core.service.BillingService
import net.meltator.app.core.service.TaskService
import net.meltator.app.model.BillingEvent
import net.meltator.app.model.BillingModel
import net.meltator.app.model.BillingState
import net.meltator.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** Posts [count] tasks with a small PNG, as the editor does; each one leaves a billing record. */
internal fun makeTasks(http: Http, count: Int) = runBlocking {
    val png = java.io.File.createTempFile("pic", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
    val repository = TaskRepository(TaskService(http))
    repeat(count) { repository.create("Make it gray", File("f$it", "file://${png.path}", 0)).getOrThrow() }
}

@RunWith(RobolectricTestRunner::class)
class BillingModelTest {
    @Test
    fun fullPagesKeepPagingShortAndFailedPagesEndIt() {
        // A stand-in of its own, with credits for 25 records (more than a page of 20).
        val server = StubServer(startingCredits = 250).start()
        try {
            val session = Session(ApplicationProvider.getApplicationContext())
            // This interceptor is added last, so it runs last and the requests reach this server.
            fun http() = Http(session).apply { client.pointAtServer(server.baseUrl) }
            val auth = AuthenticationService(http())
            runBlocking {
                auth.send("billing-pages@example.com").getOrThrow()
                AuthenticationRepository(auth, session).login("billing-pages@example.com", server.verificationCode("billing-pages@example.com")!!).getOrThrow()
            }
            val http = http() // made after login, so it loads the new tokens (as StandIn.signIn does)
            makeTasks(http, 25)
            val model = BillingModel(BillingRepository(BillingService(http)))
            fun requests() = server.log.count { it.startsWith("GET /v1/billing") }
            fun settled(): BillingState {
                val end = System.currentTimeMillis() + 10_000
                do {
                    ShadowLooper.idleMainLooper()
                    Thread.sleep(10)
                } while ((model.state.value.isLoading || model.state.value.isLoadingMore) && System.currentTimeMillis() < end)
                return model.state.value
            }
            fun after(event: BillingEvent): List<Any> {
                model.emit(event)
                return settled().run { listOf(billing.size, page, hasMore, requests()) }
            }

            // Before the first page comes, LoadNext is ignored (the model starts out loading).
            model.emit(BillingEvent.LoadNext)
            ShadowLooper.idleMainLooper()
            assertEquals(0, requests())
            assertEquals(listOf(20, 0, true, 1), after(BillingEvent.Load))
            // The second LoadNext comes while the first is loading and is ignored; 5 rows end it.
            model.emit(BillingEvent.LoadNext)
            assertEquals(listOf(25, 1, false, 2), after(BillingEvent.LoadNext))
            // After the end, LoadNext is ignored; Refresh starts again from the first page.
            assertEquals(listOf(25, 1, false, 2), after(BillingEvent.LoadNext))
            assertEquals(listOf(20, 0, true, 3), after(BillingEvent.Refresh))
            // The user logs out, so the next page is refused: it adds nothing and ends paging.
            runBlocking { AuthenticationRepository(AuthenticationService(http), session).logout().getOrThrow() }
            assertEquals(listOf(20, 1, false, 4), after(BillingEvent.LoadNext))
        } finally {
            server.stop()
        }
    }
}

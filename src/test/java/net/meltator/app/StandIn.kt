package net.meltator.app

import net.meltator.app.core.SERVER_SETTING
import net.meltator.stub.StubServer

/**
 * The stand-in server of stubs/, started once per test sandbox on a free port; the setting points
 * the app's HTTP client at it.
 */
object StandIn {
    val server: StubServer by lazy {
        StubServer().start().also { System.setProperty(SERVER_SETTING, it.baseUrl) }
    }
}

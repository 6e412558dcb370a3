/*
 * Shared helpers for the SDK tests. freshSdk resets the global holders between tests and points
 * the SDK at a server URL, status reads the stored SDKStatus, and awaitSdk blocks until a task
 * submitted after earlier work has run on the SDK executor.
 */
package com.elnezo.cuebiqsdk

import android.app.Application
import com.elnezo.cuebiqsdk.models.SDKStatus
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.server.ElnezoStubServer
import org.robolectric.RuntimeEnvironment

/** Fresh SDK globals for one test: this test's app context, the stub server, a GAID and an app key. */
fun freshSdk(server: ElnezoStubServer? = null): Application {
    val app = RuntimeEnvironment.getApplication()
    // An empty task is submitted and awaited so that work queued by earlier calls can finish
    // before the globals are replaced.
    ElnezoSDK.executor.submit {}.get()
    current = Global.standard()
    arCurrentContextual.set(null)
    Contextual.setStandard(app)
    currentContextual = currentContextual.copy(
        gaid = { GAID.available("gaid-1", GAID.Status.Enabled) },
        appKey = { "app-key" }
    )
    // Uses the given server's url, or a fixed local URL when no server is passed.
    arCurrentInjected.set(ContextualInjected { server?.url ?: "http://127.0.0.1:1/" })
    Global.isInitialized = true
    return app
}

/**
 * The !! fails the calling test when the stored status has no success value.
 */
fun status(): SDKStatus = SDKStatusAccessor.standard.get().success()!!

fun awaitSdk() {
    ElnezoSDK.executor.submit {}.get()
}

/*
 * Drives the video test task of the WelneVo SDK under Robolectric against local HTTP servers. The
 * task runs on its own thread while the main looper is advanced in small steps, because the
 * player's loopers run on that clock. One test starts the task through the collect broadcast and
 * reads the stored result from the key_value table. The others run VideoTask directly through
 * runTask and inspect the Final result. Together they cover a readable video, an unplayable body,
 * no network and an empty URL.
 */
package com.welnevo

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.content.Intent
import com.sun.net.httpserver.HttpServer
import com.welnevo.sdk.data.receiver.DataCollectorReceiver
import com.welnevo.server.VideoSourceServer
import java.net.URI
import org.json.JSONObject
import com.welnevo.sdk.domain.WelneVoSdk
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoJobTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One SDK component per test instance. Its preferences and stores are shared by the calls each
     * test makes.
     */
    private val component = WelneVoSdk.component(app)

    /**
     * Keeps only the final result; progress and errors are ignored.
     */
    private class Results : JobListener {
        var final: VideoJobResults.Final? = null
        override fun onProgress(jobType: String, progress: VideoJobResults.Progress) = Unit
        override fun onError(jobType: String, error: String) = Unit
        override fun onResult(jobType: String, result: VideoJobResults.Final) {
            final = result
        }
    }

    /** Runs the task off the main thread while the main looper advances the clock the player's loopers run on. */
    private fun runTask(): VideoJobResults.Final? {
        val results = Results()
        val done = CountDownLatch(1)
        // Running the task off the main thread lets this thread keep advancing the main looper
        // while the task waits on it.
        Thread { VideoTask(component, results).run(); done.countDown() }.start()
        var rounds = 0
        // Each round waits up to 20 ms for the task, then moves the looper 10 ms ahead. After 3000
        // rounds the loop gives up, and a missing result comes back as null.
        while (!done.await(20, TimeUnit.MILLISECONDS) && rounds++ < 3_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return results.final
    }

    @Test
    fun theCollectBroadcastRunsTheVideoTestOnTheStandInAndStoresItsFinalResult() {
        // The server listens on the port of the configured source URL, so the SDK's own setting
        // already points at it.
        val server = VideoSourceServer(URI(component.sdkPreferences().videoSourceUrl).port).start()
        try {
            WelneVoSdk.f(app) // the app's start has given the SDK its key; startTracking starts it
            app.sendBroadcast(Intent(DataCollectorReceiver.ACTION_COLLECT))
            var stored: String? = null
            var rounds = 0
            // Polls the key_value table for a row whose id starts with video_result_, advancing
            // the looper 10 ms between reads, for at most 3000 rounds.
            while (stored == null && rounds++ < 3_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                stored = component.sqliteOpenHelper().readableDatabase
                    .rawQuery("SELECT value FROM key_value WHERE id LIKE ?", arrayOf("video_result_%"))
                    .use { if (it.moveToFirst()) it.getString(0) else null }
            }
            // The stand-in's video was read to its end; with no decoder here no frame is rendered.
            val result = JSONObject(stored!!)
            assertEquals(server.videoUrl, result.getString("resourceUrl"))
            // The duration in milliseconds is frames times 1000 divided by fps; for example, 90
            // frames at 30 fps would give 3000.
            assertEquals(VideoSourceServer.FRAMES * 1000L / VideoSourceServer.FPS, result.getLong("videoDuration"))
            assertEquals(0, result.getInt("renderedFrames"))
            assertFalse(result.has("errorCode"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aVideoTheServerCannotPlayEndsInAPlayerErrorAndItsHostIsStored() {
        // Port 0 lets the system pick a free port, which the source URL below reads back.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/video.mp4") { exchange ->
            val body = ByteArray(16_384) { 7 }
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            component.sdkPreferences().videoSourceUrl = "http://127.0.0.1:${server.address.port}/video.mp4"
            val result = runTask()!!
            assertEquals("PLAYER_ERROR", result.errorCode)
            assertTrue(result.events.contains("START_INITIALISATION"))
            // The resolved address and host are stored under keys that carry the task's id.
            assertEquals("127.0.0.1", component.keyValueStore().getString("video_ip_${result.taskId}", ""))
            assertEquals("127.0.0.1", component.keyValueStore().getString("video_host_${result.taskId}", ""))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withoutAConnectionNoPlaybackStarts() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, so the task must stop before any request and record no ip.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        component.sdkPreferences().videoSourceUrl = "http://127.0.0.1:9/video.mp4"
        val result = runTask()!!
        assertEquals("NO_CONNECTION", result.errorCode)
        assertNull(result.ip)
    }

    @Test
    fun anEmptySourceIsReportedAsAnEmptyUrl() {
        component.sdkPreferences().videoSourceUrl = ""
        // An empty source URL is reported as EMPTY_URL rather than as a player error.
        assertEquals("EMPTY_URL", runTask()!!.errorCode)
    }
}

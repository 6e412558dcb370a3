/*
 * Supports a video test by watching the device and the network from the side, and passing what it
 * learns back to the test. NetworkStateMonitor and ConnectivityWatcher each poll on a thread from
 * the injected ThreadFactory. Their listeners post each result through a Handler, so the VideoTest
 * is only touched on that handler's thread. IpHostDetector and TrafficStatsTask feed the test
 * straight from their own threads. Every polling loop runs until its thread is interrupted, and
 * stop() only does that interrupt.
 */
package com.welnevo

import android.content.Context
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Handler
import android.os.Process
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.ThreadFactory

/** Whether the device has a connected network. */
open class ConnectionChecker(private val context: Context) {
    /**
     * activeNetworkInfo is null when there is no active network, and the "== true" comparison
     * turns that null into false.
     */
    @Suppress("DEPRECATION")
    open fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

/** The type of the active network ([ConnectivityManager] TYPE_*), -1 without one. */
open class NetworkDetails(private val context: Context) {
    /**
     * With no active network the safe call yields null, so the elvis returns -1 in place of a
     * TYPE_* value.
     */
    @Suppress("DEPRECATION")
    open fun networkType(): Int =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.type ?: -1
}

class NetworkStateConfig(val pollIntervalMs: Long)

/** Polls the network type and tells [listener] when it changes. */
class NetworkStateMonitor(private val network: NetworkDetails, private val threadFactory: ThreadFactory) {
    /**
     * When no listener is set, changes are dropped, but last still moves on, so a listener
     * attached later hears only the next change.
     */
    var listener: NetworkStateListener? = null
    /**
     * This field holds the polling thread so that stop() can interrupt it.
     */
    private var thread: Thread? = null

    fun start(intervalMs: Long) {
        thread = threadFactory.newThread {
            // Int.MIN_VALUE is not a value networkType() returns, so the first poll always
            // reports. For example, -1 is reported at once when there is no network.
            var last = Int.MIN_VALUE
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val type = network.networkType()
                    if (type != last) listener?.onNetworkType(type)
                    last = type
                    // sleep throws InterruptedException when the thread is interrupted, which ends
                    // the loop. An interrupt that lands between sleeps is caught by the while
                    // check instead.
                    Thread.sleep(intervalMs)
                }
            } catch (e: InterruptedException) {
                Logger.debug("NetworkStateMonitor", "stopped")
            }
        }.apply { start() }
    }

    fun stop() {
        thread?.interrupt()
    }

    class Factory(private val network: NetworkDetails, private val threadFactory: ThreadFactory) {
        fun create(config: NetworkStateConfig) = NetworkStateMonitor(network, threadFactory)
    }
}

/**
 * Posting moves setNetworkType off the polling thread and onto the Handler's looper thread.
 */
class NetworkStateListener(private val test: VideoTest, private val dispatcher: Handler) {
    fun onNetworkType(type: Int) {
        dispatcher.post { test.setNetworkType(type) }
    }
}

/** Watches the connection once a second; a lost connection is reported to [listener]. */
class ConnectivityWatcher(
    private val checker: ConnectionChecker,
    private val listener: ConnectivityChangeListener,
    private val threadFactory: ThreadFactory,
) {
    private var thread: Thread? = null

    /**
     * The check runs every second and reports on every poll while the device is disconnected, not
     * only on the change, so onConnectionLost can fire many times in a row.
     */
    fun start() {
        thread = threadFactory.newThread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    if (!checker.isConnected()) listener.onConnectionLost()
                    Thread.sleep(1_000)
                }
            } catch (e: InterruptedException) {
                Logger.debug("ConnectivityWatcher", "stopped")
            }
        }.apply { start() }
    }

    fun stop() {
        thread?.interrupt()
    }
}

class ConnectivityChangeListener(private val test: VideoTest, private val dispatcher: Handler) {
    fun onConnectionLost() {
        dispatcher.post {
            // Reports that arrive after the test says it is finished do nothing, so an error is
            // only raised while isFinished is false.
            if (!test.isFinished.get()) {
                test.onTestError("CONNECTION_LOST")
                test.finishTest()
            }
        }
    }
}

/** Looks up the address of a URL's host off the calling thread. */
class IpHostDetector {
    /**
     * Each call starts a plain new Thread rather than one from a ThreadFactory, and the callback
     * then runs on that thread.
     */
    fun detect(url: String, callback: IpHostDetectionCallback) {
        Thread {
            // URI parsing of a malformed URL throws, and the host becomes null. A URL with no
            // scheme, such as "example.com/a", parses with a null host.
            val host = try {
                URI(url).host
            } catch (e: Exception) {
                null
            }
            val ip = try {
                // A null host skips the DNS lookup entirely, leaving ip null without a warning.
                host?.let { InetAddress.getByName(it).hostAddress }
            } catch (e: Exception) {
                Logger.warn("IpHostDetector", "lookup of $host failed", e.toString())
                null
            }
            // The callback is always invoked, with ip and host both possibly null when parsing or
            // lookup failed.
            callback.onDetected(ip, host)
        }.start()
    }
}

class IpHostDetectionCallback(private val test: VideoTest) {
    fun onDetected(ip: String?, host: String?) = test.setIpAndHost(ip, host)
}

/** Marks the start of the global timer in the test's event log. */
class GlobalTimeoutTask(private val test: VideoTest) : Runnable {
    /**
     * This only writes the timeout value into the event log; nothing here ends the test.
     */
    override fun run() = test.logEvent("GLOBAL_TIMER_STARTED", test.globalTimeout.toString())
}

/** Builds the player on the test's handler thread. */
class PlayerSetupTask(private val test: VideoTest) : Runnable {
    override fun run() = test.setUpPlayer()
}

class TrafficStatsReader {
    /**
     * These are per-app byte counters taken from TrafficStats. They can be
     * TrafficStats.UNSUPPORTED (-1) on devices without the counters.
     */
    fun received() = TrafficStats.getUidRxBytes(Process.myUid())
    fun sent() = TrafficStats.getUidTxBytes(Process.myUid())
}

class TrafficStatsListener(private val test: VideoTest) {
    fun onTraffic(received: Long, sent: Long) = test.setTraffic(received, sent)
}

/**
 * This groups the reader, the listener and the thread factory that a TrafficStatsTask reads
 * through.
 */
class TrafficStatsMonitor(
    val reader: TrafficStatsReader,
    val listener: TrafficStatsListener,
    val threadFactory: ThreadFactory,
) {
    var thread: Thread? = null
}

/** Samples the app's traffic since the task started, twice a second. */
class TrafficStatsTask(private val monitor: TrafficStatsMonitor) : Runnable {
    /**
     * The counters are read once at the start as a baseline, so every report is a delta since the
     * task began. For example, 10_000 received at the start and 12_500 half a second later reports
     * 2_500.
     */
    override fun run() {
        val received = monitor.reader.received()
        val sent = monitor.reader.sent()
        try {
            while (!Thread.currentThread().isInterrupted) {
                // The sleep comes before the report, so the first sample arrives 500 ms after the
                // start and never reports the zero delta.
                Thread.sleep(500)
                monitor.listener.onTraffic(monitor.reader.received() - received, monitor.reader.sent() - sent)
            }
        } catch (e: InterruptedException) {
            Logger.debug("TrafficStatsTask", "stopped")
        }
    }
}

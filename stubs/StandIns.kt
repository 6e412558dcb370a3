/*
 * Launcher of the stand-in servers the app calls (places, stats, location data, caller id, the call
 * SDK's stats, video source): each starts on 127.0.0.1 at the port of the app setting that points
 * the app at it (manifest meta-data or string resource, read from src/main), so the running app
 * reaches them. README's start (StartApp) calls start() before the app is created; "StandIns" alone
 * runs them until the process ends.
 * A new stand-in server is one more line in [servers].
 */
package standins

import com.calldorado.search.CallerIdServer
import com.calldorado.stats.SdkStatsServer
import com.elnezo.server.ElnezoStubServer
import com.welnevo.server.VideoSourceServer
import maps.places.PlacesServer
import statsserver.StatsServer
import java.io.File
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object StandIns {

    /** Each stand-in server: the app setting that holds its URL, and how it starts on a port. */
    private val servers: List<Pair<String, (Int) -> Any>> = listOf(
        "places_api_base_url" to { port -> PlacesServer(PlacesServer.load(), port).start() },
        "com.pelririx.android.stats.ServerUrl" to { port -> StatsServer(port) },
        "com.elnezo.sdk.ServerUrl" to { port -> ElnezoStubServer(port, mapOf(setting("com.elnezo.sdk.AppKey") to appPackage())) },
        "cdo_caller_id_server_url" to { port -> CallerIdServer(CallerIdServer.load(), port).start() },
        "cdo_stats_server_url" to { port -> SdkStatsServer(port).start() },
        "com.welnevo.sdk.VideoSourceUrl" to { port -> VideoSourceServer(port).start() },
    )

    /** The servers started, in the order of [servers]. */
    val running: MutableList<Any> = mutableListOf()

    /** Starts every stand-in server not yet running in this process. */
    @Synchronized
    fun start(): List<Any> {
        if (running.isEmpty()) servers.forEach { (name, start) -> running.add(start(URI(setting(name)).port)) }
        return running
    }

    /** Stops them (each stand-in server has stop()). */
    @Synchronized
    fun stop() {
        running.forEach { it.javaClass.getMethod("stop").invoke(it) }
        running.clear()
    }

    inline fun <reified T> get(): T = running.filterIsInstance<T>().single()

    private val main = File("src/main").takeIf { it.exists() } ?: File("../src/main")

    private fun xml(file: File): Element =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement

    private fun elements(root: Element, tag: String) =
        root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun appPackage(): String = xml(File(main, "AndroidManifest.xml")).getAttribute("package")

    /** The value of the app's manifest meta-data or string resource [name]. */
    fun setting(name: String): String {
        elements(xml(File(main, "AndroidManifest.xml")), "meta-data")
            .firstOrNull { it.getAttribute("android:name") == name }?.let { return it.getAttribute("android:value") }
        File(main, "res/values").listFiles { file -> file.name.endsWith(".xml") }.orEmpty().sorted().forEach { file ->
            elements(xml(file), "string").firstOrNull { it.getAttribute("name") == name }?.let { return it.textContent }
        }
        throw IllegalArgumentException("No app setting $name")
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        servers.forEach { (name, _) -> println("Stand-in for $name: ${setting(name)}") }
    }
}

/*
 * Runs once for each Application that Robolectric creates. attachBaseContext installs the Play
 * services packages and binding when deviceStart is set. onCreate then stops Koin, creates the
 * manifest's content providers for a device start, and only after that runs the app's own
 * onCreate.
 */
package info.myapp.allemailaccess

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * Robolectric creates the app anew for every test in one JVM, where a device starts a new process:
 * Koin's process-wide context is stopped first, then the app's own onCreate runs unchanged.
 * When the start asks for a device's start ([deviceStart], set before Robolectric creates the app),
 * the device's Play services ad-id service is there, and the manifest's content providers are
 * created before the app's onCreate, as a device's process start does (Robolectric creates none).
 */
class TestAllEmailAccessApplication : AllEmailAccessApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (deviceStart) PlayServicesDevice.install(this)
    }

    override fun onCreate() {
        // Stopping Koin first means the app's onCreate never starts it while an earlier test's
        // context is still registered.
        stopKoin()
        if (deviceStart) installContentProviders()
        super.onCreate()
    }

    private fun installContentProviders() {
        // Creates each provider class named in the manifest and hands it its ProviderInfo. orEmpty
        // covers a manifest that declares no providers.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach { info ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }

    companion object {
        /**
         * Volatile so that a value set in a class-level setup is seen on the thread that creates
         * the app.
         */
        @Volatile var deviceStart = false
    }
}

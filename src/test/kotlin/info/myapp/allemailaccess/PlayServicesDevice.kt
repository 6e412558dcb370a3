/*
 * Makes the shadow package manager report two packages as installed, enabled and signed, and
 * routes bindService for the advertising-id intent straight to an AdvertisingIdService instance.
 * install has to run before anything binds that intent, which TestAllEmailAccessApplication
 * ensures by calling it from attachBaseContext. The bound instance is kept in service so that
 * tests can inspect it.
 */
package info.myapp.allemailaccess

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.google.android.gms.common.GooglePlayServicesUtilLight
import org.robolectric.Shadows.shadowOf
import playservices.AdvertisingIdService

/**
 * A device's part for Play services' advertising id (README's start and the tests that go through
 * it): Play services and the Play Store are installed, signed with the certificate the Play
 * services library checks them against, and binding the ad-id intent reaches the stand-in
 * [AdvertisingIdService]. The test host installs it for a device's start, ahead of the app's
 * providers and onCreate.
 */
object PlayServicesDevice {
    /**
     * Set only by install and null until install runs.
     */
    var service: AdvertisingIdService? = null
        private set

    fun install(app: Application) {
        // Both packages carry the same signature and the version code that the linked library
        // requires.
        val signature = Signature(googleCertificate())
        listOf(AdvertisingIdService.PACKAGE, "com.android.vending").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                @Suppress("DEPRECATION")
                signatures = arrayOf(signature)
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
        val binder = AdvertisingIdService().also { service = it }
        // As on a device, the connection comes while the app's main thread is busy starting.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        // Only an intent with this action and package resolves to binder, and the component name
        // given here is what onServiceConnected receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(AdvertisingIdService.ACTION).setPackage(AdvertisingIdService.PACKAGE),
            ComponentName(AdvertisingIdService.PACKAGE, AdvertisingIdService::class.java.name), binder
        )
    }

    /**
     * The certificate Play services carries on a device, as play-services-basement (18.3.0) holds
     * it: the first entry of its list of Google certificates (the library's own obfuscated names).
     */
    private fun googleCertificate(): ByteArray {
        // Reads the static array field zza of zzm reflectively and calls zzf on its first entry.
        // The returned bytes become the signature of both packages, and the reflection throws if
        // either name is missing from the linked library.
        val certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        return Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(certificates[0]) as ByteArray
    }
}

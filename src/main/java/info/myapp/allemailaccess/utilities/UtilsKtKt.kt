/*
 * Collects app-wide helpers for launching the purchase, update and subscription screens, for
 * resetting remote config after an upgrade, for resolving a two-letter country code, and for
 * building the ad-free banner. getCountryCode tries the SIM first, then the CDMA system property
 * or the network, then the device locale, and isEuropeanCountry checks its result against a fixed
 * set. setupAdFreeBanner reads the "shouldShowAdFreeBannerAEA" flag from the "Prefs" file, and the
 * close button writes false to it, so later calls hide the banner and turn off interstitial
 * preloading. The banner texts follow the billing wrapper's adFreeFlow for as long as the given
 * coroutine scope lives.
 */
@file:JvmName("UtilsKtKt")

package info.myapp.allemailaccess.utilities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.preference.PreferenceManager

import com.pelririx.adssdk.ads.manager.AdManager
import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.helper.ThirdParties
import info.myapp.allemailaccess.inapppurchase.purchase.PurchaseAdFreeActivity
import info.myapp.allemailaccess.inapppurchase.update.UpdateAdFreeActivity

import java.util.Locale

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The LoggingOptions value reaches the purchase screen as its toString() text, stored in the
 * string extra "payWallBuyEvent".
 */
fun openPurchaseScreen(context: Context, payWallHowDidIGetHere: LoggingOptions) {
    context.startPurchaseActivity(payWallHowDidIGetHere)
}

fun openUpdateScreen(context: Context) {
    context.startUpdateActivity()
}

/**
 * Stores the current version code under "last_version" on every call, so the reset runs only while
 * the stored value is below the threshold; a fresh install reads the default 0 and therefore also
 * resets.
 */
fun handleVersionUpgrade(context: Context) {
    val prefManager = PreferenceManager.getDefaultSharedPreferences(context)
    val lastVersion = prefManager.getInt("last_version", 0)
    val curVersion = getAppVersionCode(context)

    // Reset remote config when the stored version is older than 1369
    if (lastVersion < 1369) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.reset()
    }

    // apply() writes asynchronously; if getAppVersionCode failed, this stores 0, so the next call
    // resets again.
    prefManager.edit().putInt("last_version", curVersion).apply()
}

/**
 * Returns 0 when the package lookup fails, which handleVersionUpgrade treats the same as an
 * install below the threshold.
 */
fun getAppVersionCode(context: Context): Int {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        0
    }
}

// Maps the CDMA home operator's MCC, read from the hidden SystemProperties, to a country code
@SuppressLint("PrivateApi")
private fun getCdmaCountryCode(): String? {
    return try {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val get = systemProperties.getMethod("get", String::class.java)
        val operatorCode = get?.invoke(systemProperties, "ro.cdma.home.operator.numeric") as? String
        // Only the first three digits are parsed: "310260" gives 310, which maps to "US", while a
        // blank or short value gives 0 and falls through to null. A non-numeric prefix throws
        // NumberFormatException, which is caught below.
        val mcc = if (!operatorCode.isNullOrBlank() && operatorCode.length >= 3) Integer.parseInt(operatorCode.substring(0, 3)) else 0
        when (mcc) {
            204 -> "NL"
            232 -> "AT"
            247 -> "LV"
            255 -> "UA"
            262 -> "DE"
            283 -> "AM"
            310, 311, 312, 316 -> "US"
            330 -> "PR"
            414 -> "MM"
            434 -> "UZ"
            450 -> "KR"
            455 -> "MO"
            460 -> "CN"
            619 -> "SL"
            634 -> "SD"
            else -> null
        }
    } catch (e: Exception) {
        // Any reflection or parse failure ends in null, so getCountryCode moves on to the device
        // locale.
        e.printStackTrace()
        null
    }
}

/**
 * Returns a lowercase two-letter code or an empty string, and each source is accepted only when
 * its value has exactly two characters. For example, a SIM ISO of "DE" returns "de" at once, while
 * an empty SIM ISO on a GSM phone moves on to networkCountryIso and then to the locale.
 */
fun getCountryCode(context: Context): String {
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    tm?.let {
        var countrySim = it.simCountryIso ?: ""

        if (countrySim.length == 2)
            return countrySim.lowercase(Locale.getDefault())

        // On CDMA phones the network ISO is skipped in favour of the system-property lookup, whose
        // upper-case result is lowercased below.
        if (it.phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            countrySim = getCdmaCountryCode() ?: ""
        else {
            countrySim = it.networkCountryIso ?: ""
        }

        if (countrySim.length == 2)
            return countrySim.lowercase(Locale.getDefault())
    }

    // Reached when there is no TelephonyManager or when neither telephony source gave two
    // characters; from API 24 the first entry of the locale list is used.
    val countrySystem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales.get(0).country ?: ""
    } else {
        @Suppress("DEPRECATION")
        context.resources.configuration.locale.country ?: ""
    }
    return if (countrySystem.length == 2) countrySystem.lowercase(Locale.getDefault()) else ""
}

/**
 * Uses the system display density rather than a Context's and truncates toward zero, so 16 at
 * density 2.75 gives 44 and 3 at 1.5 gives 4.
 */
fun Int.dpToPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * The banner code keeps its visibility flag in this same private "Prefs" file.
 */
fun Context.getPrefs(): SharedPreferences {
    return getSharedPreferences("Prefs", Context.MODE_PRIVATE)
}

fun View.hideKeyboard() {
    val imm: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Both checks must pass, and at API 28 and below the overlay permission counts as granted without
 * asking Settings.
 */
fun Context.hasRequiredPermissions(): Boolean {
    val overlayPermissionGranted = if (Build.VERSION.SDK_INT <= 28) {
        true
    } else {
        Settings.canDrawOverlays(this)
    }
    val phoneStatePermissionGranted = ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED
    return overlayPermissionGranted && phoneStatePermissionGranted
}

fun Context.isKoreanLocale(): Boolean? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) resources?.configuration?.locales?.get(
        0
    )?.equals("ko-KR") == true
    else resources?.configuration?.locale?.equals("ko-KO")
}

/**
 * The lookup is exact and lowercase, matching what getCountryCode returns; an empty code from
 * getCountryCode gives false.
 */
fun isEuropeanCountry(context: Context): Boolean {
    val europeanCountries = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de",
        "gr", "hu", "is", "ie", "it", "lv", "li", "lt", "lu", "mt", "nl",
        "no", "pl", "pt", "ro", "sk", "si", "es", "se"
    )

    val countryCode = getCountryCode(context)
    return europeanCountries.contains(countryCode)
}


/**
 * NEW_TASK lets this start from a non-activity Context, and setPackage keeps the explicit intent
 * inside this app.
 */
private fun Context.startPurchaseActivity(payWallHowDidIGetHere: LoggingOptions) {
    val intent = Intent(this, PurchaseAdFreeActivity::class.java)
    intent.setPackage(packageName)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.putExtra("payWallBuyEvent", payWallHowDidIGetHere.toString())
    startActivity(intent)
}
private fun Context.startUpdateActivity() {
    val intent = Intent(this, UpdateAdFreeActivity::class.java)
    intent.setPackage(packageName)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**
 * Opens the store's subscription page for this package with an implicit VIEW intent; unlike the
 * purchase and update launchers, it adds no NEW_TASK flag.
 */
fun Context.openSubscriptions() {
    startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/account/subscriptions?package=info.myapp.allemailaccess")))
}

/**
 * If the fragment has no view yet, nothing changes on screen, because every view lookup is
 * null-safe. The flow collection is launched in localLifecycleOwner, so it stops when that scope
 * is cancelled.
 */
fun setupAdFreeBanner(
    frag: Fragment,
    localLifecycleOwner: LifecycleCoroutineScope,
    c: Context
) {

    val containerView: LinearLayout? = frag.view?.findViewById(R.id.ad_free_banner)
    val ctaButton: LinearLayout? = containerView?.findViewById(R.id.ad_free_cta_button)
    val ctaButtonText: TextView? = ctaButton?.findViewById(R.id.ad_free_cta_button_text)

    val prefs = c.getPrefs()
    val shouldShowBanner = prefs.getBoolean("shouldShowAdFreeBannerAEA", true)

    containerView?.visibility = if (shouldShowBanner) View.VISIBLE else View.GONE
    // A dismissed banner stays hidden, and interstitial preloading is switched off through
    // fetchAdManager's callback before returning without wiring any listeners.
    if (!shouldShowBanner) {
        AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
            disableInterstitialPreloading(
                adManager
            )
        }
        return
    }

    val wentFromAdFreeToNormal =
        Locale.getDefault().language.equals("ko_KR") || Locale.getDefault().language.equals("ko")
    val userPremiumData = AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()

    val isUserPremium = AllEmailAccessApplication.getInstance() != null && userPremiumData != null && !userPremiumData.isExpired()

    // Visibility is set again from the stored premium data, which must exist and must not be
    // expired.
    containerView?.visibility = if (isUserPremium) View.VISIBLE else View.GONE
    // Each emission rewrites both texts; the first branch needs a true entitlement and
    // isKoreanLocale returning false, and any other case shows the default call-to-action texts.
    AllEmailAccessApplication.getInstance()?.billingClientWrapper?.adFreeFlow?.onEach { entitlement ->
        if (entitlement && c.isKoreanLocale() == false) {
            ctaButtonText?.text =
                if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.isAdFree == true)
                    c.getString(R.string.remove_ads_button_gone)
                else c.getString(R.string.remove_ads_button)
            containerView?.findViewById<TextView>(R.id.ad_free_cta_text)?.text =
                if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.isAdFree == true && !wentFromAdFreeToNormal)
                    // The %s placeholder is replaced as plain text rather than through string
                    // formatting.
                    c.getString(
                        R.string.ad_free_reminder
                    ).replace("%s", "3")
                else {
                    // The bold tags are stripped from the resource, so the text shows without
                    // markup.
                    c.getString(R.string.ad_free_cta).replace("<b>", "")
                        .replace("</b>", "")
                }
        } else {
            ctaButtonText?.text = c.getString(R.string.remove_ads_button)
            containerView?.findViewById<TextView>(R.id.ad_free_cta_text)?.text =
                c.getString(R.string.ad_free_cta).replace("<b>", "")
                    .replace("</b>", "")
        }
    }?.launchIn(localLifecycleOwner)

    ctaButton?.setOnClickListener {
        onBannerClicked(c, it)
    }

    containerView?.findViewById<FrameLayout>(R.id.ad_free_banner_close_btn)
        ?.setOnClickListener {
           onBannerCloseClicked(containerView, c, it)
        }

}

private fun onBannerClicked(context: Context, it: View?) {
    // AD_BANNER marks the banner as the entry point of the ad-free flow.
    UtilsKt.launchAdFreeFlow(context, LoggingOptions.State.AD_BANNER)
}

/**
 * Hides the banner at once and persists false under the key setupAdFreeBanner reads, so the banner
 * stays gone on later setups.
 */
private fun onBannerCloseClicked(containerView: LinearLayout, context: Context, it: View?) {
    containerView.visibility = View.GONE
    context.getPrefs().edit()
        .putBoolean("shouldShowAdFreeBannerAEA", false).apply()
}

private fun disableInterstitialPreloading(adManager: AdManager) {
    adManager.setInterstitialsPreloading(false)
}

/**
 * Reads the sale opt-out state first, then starts tracking, then passes the inverse of the opt-out
 * flag to Calldorado.b.
 */
fun initAdsAndTracking(context: Context) {
    val optedOutValue: Boolean = OptinApi.Legality.isSaleOptedOut(context)
    ThirdParties.startTracking(context)
    Calldorado.b(context, !optedOutValue)
}

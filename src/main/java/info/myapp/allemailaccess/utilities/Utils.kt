/*
 * Drives the in-app banner that offers the ad-free upgrade and routes taps on it to the purchase
 * or update screen. showAdBannerForActivity reads a saved flag to decide whether the banner
 * appears. While the banner is shown, it collects the billing wrapper's adFreeFlow in the caller's
 * lifecycle scope, so the banner's visibility and texts follow premium state until that scope is
 * cancelled. When the banner is hidden, it turns off interstitial preloading instead. Taps on the
 * banner body go through launchAdFreeFlow, and the close button stores a flag that keeps the
 * banner hidden on later calls.
 */
package info.myapp.allemailaccess.utilities

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.calldorado.Calldorado
import com.pelririx.adssdk.ads.manager.AdManager
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import java.util.Locale
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

object UtilsKt {

    /** Keeps the event of a tap that leads towards the paywall, named after where it came from. */
    fun logEvent(context: Context, option: LoggingOptions) {
        // Lowercasing with Locale.ROOT keeps the event name independent of the device language, so
        // an option whose toString() is AD_BANNER yields paywall_entry_ad_banner.
        Calldorado.j(context, "paywall_entry_" + option.toString().lowercase(Locale.ROOT))
    }

    fun launchAdFreeFlow(context: Context, whereWasItSendFrom: LoggingOptions) {
        // Only an explicit isPremium of false opens the purchase screen. If the application
        // instance, the billing wrapper or the premium data is null, the chain gives null, which
        // is not equal to false, so the update screen opens.
        if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()
                ?.isPremium == false
        ) {
            openPurchaseScreen(context, whereWasItSendFrom)
        } else {
            openUpdateScreen(context)
        }
    }

    fun showAdBannerForActivity(activity: Activity, localLifecycleOwner: LifecycleCoroutineScope) {
        // Check if we need to show the ad-free banner or not
        val myBanner = activity.findViewById<LinearLayout>(R.id.show_ad_free_banner)
        // The preference defaults to true, so the banner shows until onBannerDismiss stores false.
        myBanner.visibility =
            if (activity.getPrefs().getBoolean("shouldShowAdFreeBannerAEA", true)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        if (myBanner.visibility == View.VISIBLE) {
            val closeBtn = myBanner.findViewById<FrameLayout>(R.id.close_btn)
            val scrollViewObject = myBanner.findViewById<LinearLayout>(R.id.scroll_view_object)
            // title stays null when the layout has no scroll_view_object, and every title?.text
            // assignment below is then skipped.
            val title = if (scrollViewObject != null) {
                scrollViewObject.findViewById<TextView>(R.id.b_title)
            } else {
                null
            }
            val isKorean = Locale.getDefault().language.equals("ko_KR")
                    || Locale.getDefault().language.equals("ko")
            // listen for ad free purchases
            AllEmailAccessApplication.getInstance()?.billingClientWrapper?.adFreeFlow?.onEach {
                // show the ad-free banner or not
                myBanner.visibility = if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true) {
                    // This branch is reached only when isPremium is exactly true, so false or a
                    // null anywhere in the chain falls through to VISIBLE on each emission.
                    View.GONE
                } else {
                    View.VISIBLE
                }
                if (myBanner != null) {
                    if (it) {
                        if (activity.isKoreanLocale() == false) {
                            title?.text = if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.isAdFree() == true) {
                                activity.getString(R.string.showing_ads_again)
                            } else {
                                activity.getString(R.string.upgrade_for_premium)
                            }

                            val msg = if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.isAdFree() == true && !isKorean) {
                                val message = activity.getString(R.string.you_are_ad_free)
                                // This is plain text replacement, not formatting: only the literal
                                // %s in the resource is swapped for 3.
                                message.replace("%s", "3")
                            } else {
                                // FROM_HTML_MODE_LEGACY parses the resource's HTML markup into a
                                // Spanned, so msg is typed as CharSequence to hold either branch.
                                HtmlCompat.fromHtml(activity.getString(R.string.only_fourdollars_to_support_the_dev), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }

                            myBanner.findViewById<TextView>(R.id.banner_msg)?.setText(msg)
                        } else {
                            title?.text = activity.getString(R.string.upgrade_for_premium)
                            myBanner.findViewById<TextView>(R.id.banner_msg)
                                ?.setText(HtmlCompat.fromHtml(activity.getString(R.string.only_fourdollars_to_support_the_dev), HtmlCompat.FROM_HTML_MODE_LEGACY))
                        }
                    } else {
                        title?.text = activity.getString(R.string.upgrade_for_premium)
                        myBanner.findViewById<TextView>(R.id.banner_msg)
                            ?.setText(HtmlCompat.fromHtml(activity.getString(R.string.only_fourdollars_to_support_the_dev), HtmlCompat.FROM_HTML_MODE_LEGACY))
                    }
                }
            }?.launchIn(localLifecycleOwner)

            // set up the close button listener
            closeBtn?.setOnClickListener { v ->
                onBannerDismiss(myBanner, activity, v)
            }

            // set up the purchase listener
            scrollViewObject?.setOnClickListener {
                onBannerClick(activity, it)
            }
        } else {
            // This branch runs only when the banner is hidden at entry, which after a dismissal
            // means every later call. The ad manager arrives through a callback rather than as a
            // return value.
            AllEmailAccessApplication.getInstance()?.fetchAdManager { manager ->
                disableInterstitialPreloading(manager)
            }
        }
    }

    private fun disableInterstitialPreloading(adManager: AdManager) {
        adManager.isInterstitialsPreloading = false
    }

    private fun onBannerClick(activity: Activity, view: View) {
        // The AD_BANNER origin reaches openPurchaseScreen only when the user is not premium.
        launchAdFreeFlow(activity, LoggingOptions.State.AD_BANNER)
    }

    private fun onBannerDismiss(myBanner: LinearLayout, activity: Activity, view: View) {
        // The banner is hidden at once, while apply() writes the flag to disk in the background,
        // so the next showAdBannerForActivity call takes the GONE branch.
        myBanner.visibility = View.GONE
        // remember that the banner was dismissed
        val editor = activity.getPrefs().edit()
        editor.putBoolean("shouldShowAdFreeBannerAEA", false)
        editor.apply()
    }
}

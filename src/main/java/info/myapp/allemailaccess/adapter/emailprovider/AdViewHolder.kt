/*
 * Renders a native ad into a list row's container once the application hands over its ad manager,
 * and logs analytics events for the placement, the render and the ad's provider.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NativeAdModel

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val adContainer: FrameLayout = itemView.findViewById(R.id.adContainer)
    private val loadingPlaceHolder: TextView = itemView.findViewById(R.id.loadingPlaceHolder)

    fun onBindView(adModel: AdModel) {
        val app = AllEmailAccessApplication.getInstance()
        // Logged on every bind before the type check, so non-native models are counted too.
        app?.logInAppEvent("in_app_potential_ad_placment")

        // Non-native models stop here, so the loading placeholder stays visible.
        if (adModel !is NativeAdModel) return

        val adManager = AllEmailAccessApplication.getInstance()
        adManager?.fetchAdManager { adm ->
            val native = adModel as NativeAdModel
            val parent = adm.renderAd(native, Banner)
            loadingPlaceHolder.visibility = View.GONE
            (parent?.parent as? ViewGroup)?.removeView(parent)
            // Clears any ad left from an earlier bind of this recycled holder.
            adContainer.removeAllViews()
            adContainer.addView(parent)
            val app = AllEmailAccessApplication.getInstance()
            app?.logInAppEvent("in_app_ad_rendered")
            when (adModel) {
                is GamNativeAdModel -> {
                    app?.logInAppEvent("in_app_ad_rendered_gam")
                }

                is ApplovinNativeAdModel -> {
                    app?.logInAppEvent("in_app_ad_rendered_applovin")
                }
            }
        }
    }

}

/*
 * Keeps a RecyclerView list in which ad placeholder rows are spliced among data rows, and fills
 * those placeholders with ads from the app's ad manager. setData stores the full list and
 * setTempData shows a subset, and both rebuild items with fresh placeholders. Subclasses bind ad
 * rows through getAdModel, which reuses the ad stored on the placeholder or fetches one. Native
 * ads that are fetched are kept so refreshAds can destroy them before rebuilding, and an observer
 * on the manager's ad list fills a still-empty placeholder whenever ads arrive.
 */
package info.myapp.allemailaccess.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.pelririx.adssdk.ads.manager.AdManager
import com.pelririx.adssdk.ads.model.ads.AdMobBannerAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinBannerAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.GamBannerAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.adapter.emailprovider.AdItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

abstract class BaseAdAdapter(private val lifecycleOwner: LifecycleOwner, private val itemsPerAd: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows as displayed, including AdItem placeholders; row positions index this list.
     */
    var items: MutableList<ListItem> = ArrayList()
    /**
     * Full data set given to setData, without placeholders; filtering and refresh rebuild from it.
     */
    var originalItems: MutableList<ListItem> = ArrayList()
    /**
     * Native ads handed out by fetchAd, which destroyAds destroys and clears.
     */
    private var loadedAds = arrayListOf<AdModel>()
    var showAds: Boolean = true


    companion object {
        const val DATA_VIEW_TYPE = 0
        const val AD_VIEW_TYPE = 1
    }

    init {
        AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
            adManager.getAdList().observe(lifecycleOwner) { data ->
                if (hasLoadingAds() && data.isNotEmpty()) {
                    (items.find { it is AdItem && it.ad is NoAdAvailable} as? AdItem)?.let { adItem ->
                        adItem.ad = fetchAd(adManager, adItem)
                        // Notify the adapter that an item has changed
                        notifyItemChanged(adItem.position)
                    }
                }
            }
        }
    }

    fun setData(data: List<ListItem>) {
        originalItems.clear()
        originalItems.addAll(data)
        setTempData(data)
    }

    fun setTempData(data: List<ListItem>) {
        items.clear()
        items.addAll(data)
        addAdsToItems()
        notifyDataSetChanged()
    }

    private fun addAdsToItems() {
        if (showAds){
            // Short lists, including an empty one, get a single ad at the top.
            if (items.size < 3){
                items.add(0, AdItem(position = 0))
            }else{
                // Insert an ad placeholder every itemsPerAd positions
                var i = 0
                // Each insert shifts later rows down, so every ad is followed by itemsPerAd - 1
                // data rows; with itemsPerAd 4 and 6 rows, ads land at 0 and 4, the size becomes
                // 8, and the loop stops when i reaches 8.
                while (i < items.size) {
                    // The stored position matches the final index, since later inserts only happen
                    // after it.
                    items.add(i, AdItem(position = i))
                    i += itemsPerAd
                }
            }

        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AdItem) AD_VIEW_TYPE else DATA_VIEW_TYPE
    }

    private fun destroyAds(){
        loadedAds.forEach {
            AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
                adManager.destroyAd(it)
            }
        }
        loadedAds.clear()
    }

    fun refreshAds(){
        destroyAds()
       // toList copies first, because setData clears originalItems before reading its argument.
       setData(originalItems.toList())
    }

    private fun hasLoadingAds(): Boolean{
        return items.any { it is AdItem  && it.ad is NoAdAvailable }
    }

    /**
     * Takes the ad already stored on this placeholder; a placeholder still holding NoAdAvailable
     * falls back to fetching a new ad.
     */
    fun getAdModel(adManager: AdManager ,position: Int): AdModel{
        // Precondition: position must be an ad row, or the cast throws.
        val adItem = items[position] as AdItem
        var  ad: AdModel
        try {
            // Reuse the ad this placeholder already holds, so each row keeps its own ad.
            val current = adItem.ad
            ad = if (current is AdModel && current !is NoAdAvailable) current else fetchAd(adManager, adItem)
        }catch (e: Exception){
            ad = fetchAd(adManager, adItem)
        }
        return ad
    }

    /**
     * Every result is stored on adItem, but only native models go into loadedAds; getAdModel
     * reuses the ad stored on adItem.
     */
    private fun fetchAd(adManager: AdManager, adItem: AdItem): AdModel{
        val ad = adManager.getNativeAd()
        // Native models are tracked so refreshAds can destroy them; banner and other models are
        // only stored on the placeholder.
        if (ad is ApplovinNativeAdModel){
            loadedAds.add(ad)
            adItem.ad = ad
        }else if (ad is GamNativeAdModel){
            loadedAds.add(ad)
            adItem.ad = ad
        }else if (ad is NoAdAvailable){
            adItem.ad = ad
        }else if (ad is AdMobBannerAdModel){
            adItem.ad = ad
        }else if (ad is AdMobNativeAdModel){
            loadedAds.add(ad)
            adItem.ad = ad
        }else if (ad is ApplovinBannerAdModel){
            adItem.ad = ad

        }else if (ad is GamBannerAdModel){
            adItem.ad = ad
        } else{
            adItem.ad = ad
        }
        return ad
    }

    override fun getItemCount(): Int = items.size

    fun disableAds(){
        // With showAds false, later setData or setTempData calls add no placeholders.
        showAds = false
        // This local list shadows the field, hence this.items below; originalItems stays
        // untouched.
        val items: MutableList<ListItem> = mutableListOf()
        for (i in this.items) {
            if (i !is AdItem) {
                items.add(i)
            }
        }

        this.items.clear()
        this.items.addAll(items)
    }
}

/*
 * Ad list entry at a position; its mutable ad starts as NoAdAvailable.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable

data class AdItem(var ad: AdModel? = NoAdAvailable, val position: Int) : ListItem

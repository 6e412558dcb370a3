/*
 * Shows subscription offers in a RecyclerView list and tracks which one the user has picked. Items
 * come in through setData. For each row, onBindViewHolder runs the badge, visibility, text and
 * default-selection steps in that order, and each step reads the shared items list at the holder's
 * binding position. selectedPosition is shared state written by the best-deal step, the
 * default-selection step and clicks, so the last writer wins; getSelectedItem reads it back. A
 * click also passes the position to the constructor's callback, and the row text depends on trial
 * offers and the device's default language.
 */
package info.myapp.allemailaccess.inapppurchase.purchase

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionPeriod
import info.myapp.allemailaccess.inapppurchase.models.items.AvailableItems
import info.myapp.allemailaccess.inapppurchase.models.items.SubscriptionItem
import java.util.Locale

class PurchaseAdFreeAdapter(
    private val onSubscriptionoptionSelected: (Int) -> Unit
) : RecyclerView.Adapter<PurchaseAdFreeAdapter.ViewHolder>() {

    /**
     * Index into items of the chosen row; it stays null until a bind or a click sets it. setData
     * does not clear it, so it can point past the end of a shorter new list.
     */
    private var selectedPosition: Int? = null
    private val items = ArrayList<AvailableItems>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_purchase_ad_free, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Returns the item at selectedPosition, or null when nothing is selected; an index outside the
     * list throws, and the catch turns that into null as well.
     */
    fun getSelectedItem(): AvailableItems? =
        try {
            selectedPosition?.let { items[it] }
        } catch (_: Exception) {
            null
        }


    /**
     * Order matters here: the best-deal step and the default step both write selectedPosition, and
     * the default step runs last, so whichever of them runs in the most recent bind decides the
     * selection.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        bindBestDealBadge(holder)
        bindVisibility(holder)
        bindItem(holder)

        applyDefaultSelection(holder)
    }

    // Selects the first item by default when no item offers a trial.
    private fun applyDefaultSelection(holder: ViewHolder) {
        // A single trial offer anywhere in the list turns this default off for every row; for
        // example, items [no trial, trial] leave row 0 unselected by this step.
        val anyHasTrialOffer = items.any { it.subscriptionData.hasTrialOffer }
        if (anyHasTrialOffer) return

        if (holder.bindingAdapterPosition == 0) {
            holder.itemView.isSelected = true
            selectedPosition = holder.bindingAdapterPosition
        }
    }

    private fun bindBestDealBadge(holder: ViewHolder) {
        // A row tagged bestdeal is marked selected as well as showing its badge.
        if (hasOfferTag(holder.bindingAdapterPosition, "bestdeal")) {
            holder.itemView.isSelected = true
            selectedPosition = holder.bindingAdapterPosition
            holder.badgeView.visibility = View.VISIBLE
        } else {
            holder.badgeView.visibility = View.GONE
        }
    }

    private fun bindVisibility(holder: ViewHolder) {
        val isMonthly = hasOfferTag(holder.bindingAdapterPosition, "ad-free-monthly")
        val isTrial   = hasOfferTag(holder.bindingAdapterPosition, "free-trial-3-days")
        val isKorea   = hasOfferTag(holder.bindingAdapterPosition, "korea")
        val isAnnual  = hasOfferTag(holder.bindingAdapterPosition, "yearly-adfree")

        // Rows that carry none of these four tags are hidden; for example, a row tagged only
        // bestdeal is hidden here.
        if (!isTrial && !isKorea && !isAnnual && !isMonthly) {
            holder.containerView.visibility = View.GONE
        }
    }

    private fun bindItem(holder: ViewHolder) {
        val item = items[holder.bindingAdapterPosition]
        // Only SubscriptionItem is handled, and the when has no else branch, so any other subclass
        // binds no text and no click listener.
        when (item) {
            is SubscriptionItem -> bindSubscriptionItem(holder, item)
        }
    }

    private fun bindSubscriptionItem(holder: ViewHolder, item: SubscriptionItem) {
        bindPriceLabels(holder, item, holder.bindingAdapterPosition)
        holder.containerView.setOnClickListener { onItemClicked(holder) }
    }

    private fun onItemClicked(holder: ViewHolder) {
        // The position is stored before the callback runs, so getSelectedItem already returns the
        // clicked item inside that callback.
        selectedPosition = holder.bindingAdapterPosition
        onSubscriptionoptionSelected(holder.bindingAdapterPosition)
    }

    private fun bindPriceLabels(holder: ViewHolder, item: SubscriptionItem, position: Int) {
        val context = holder.titleView.context
        val isEligibleForTrial = items[position].subscriptionData.hasTrialOffer

        // Items without a trial, and Korean-language defaults, get a plain title and price; only
        // the other cases get HTML trial text. For example, hasTrialOffer true with language "en"
        // goes to bindTrialText.
        when {
            !isEligibleForTrial ||
                    Locale.getDefault().language == "ko_KR" ||
                    Locale.getDefault().language == "ko" -> bindRegularText(holder, item, context)
            isEligibleForTrial -> bindTrialText(holder, item, context)
        }
    }

    private fun bindTrialText(holder: ViewHolder, item: SubscriptionItem, context: android.content.Context) {
        val period = item.subscriptionData.period
        val price  = item.toViewData().formattedPrice

        // Both strings are parsed as legacy HTML, so the resources may carry markup.
        holder.titleView.text = Html.fromHtml(buildTitleText(period, context), Html.FROM_HTML_MODE_LEGACY)
        holder.priceView.text = Html.fromHtml(buildSubtitleText(period, context, price), Html.FROM_HTML_MODE_LEGACY)

        // A blank or empty price leaves the row not clickable.
        holder.containerView.isClickable = price.isNotBlank()
    }

    private fun bindRegularText(holder: ViewHolder, item: SubscriptionItem, context: android.content.Context) {
        val period = item.subscriptionData.period
        val price  = item.toViewData().formattedPrice

        // Any period other than YEAR or MONTH, including null, hides the row, and the price text
        // below then comes out empty.
        when (period) {
            SubscriptionPeriod.YEAR ->
                holder.titleView.text = context.getString(R.string.buy_removeAds_options_oneYear_title)
            SubscriptionPeriod.MONTH ->
                holder.titleView.text = context.getString(R.string.buy_removeAds_options_oneMonth_title)
            else ->
                holder.containerView.visibility = View.GONE
        }
        holder.priceView.text = buildPriceText(period, context, price)
    }

    /**
     * A trial item whose period is neither YEAR nor MONTH gets the free-trial title.
     */
    private fun buildTitleText(period: SubscriptionPeriod?, context: android.content.Context): String =
        when (period) {
            SubscriptionPeriod.YEAR  -> context.getString(R.string.buy_removeAds_options_oneYear_title)
            // The monthly title resource is formatted with the literal argument "3".
            SubscriptionPeriod.MONTH -> context.getString(R.string.buy_removeAds_options_monthlyTitle_Monthly, "3")
            else                     -> context.getString(R.string.buy_removeAds_options_freeTrial_title)
        }

    private fun buildSubtitleText(period: SubscriptionPeriod?, context: android.content.Context, price: String): String =
        when (period) {
            SubscriptionPeriod.YEAR  -> context.getString(R.string.buy_removeAds_options_oneYear_text, price)
            SubscriptionPeriod.MONTH -> context.getString(R.string.buy_removeAds_options_monthlyPrice_Monthly, price)
            else                     -> ""
        }

    private fun buildPriceText(period: SubscriptionPeriod?, context: android.content.Context, price: String): String =
        when (period) {
            SubscriptionPeriod.YEAR  -> context.getString(R.string.buy_removeAds_options_oneYear_text, price)
            SubscriptionPeriod.MONTH -> context.getString(R.string.buy_removeAds_options_oneMonth_text, price)
            else                     -> ""
        }

    // Looks for the tag on the base offer first, then on the trial offer.
    private fun hasOfferTag(position: Int, tag: String): Boolean {
        // For example, base tags [yearly-adfree] with no trial offer make trialHas false through
        // the null-safe chain and baseHas true, so the result is true.
        val baseHas = items[position].subscriptionData.baseOffer.offerTags.contains(tag)
        val trialHas = items[position].subscriptionData.trialOffer?.offerTags?.contains(tag) == true
        return baseHas || trialHas
    }

    /**
     * Replaces the whole list; nothing in this method refreshes the views or resets
     * selectedPosition.
     */
    fun setData(data: List<AvailableItems>) {
        items.clear()
        items.addAll(data)
    }

    /**
     * Looks up the four row views once per holder, so later binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val badgeView: TextView = view.findViewById(R.id.ribbon)
        val priceView: TextView = view.findViewById(R.id.subtitle)
        val containerView: ConstraintLayout = view.findViewById(R.id.container)
    }
}

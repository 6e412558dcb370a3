/*
 * Shows the ad-free subscription paywall: a list of subscription offers from
 * PurchaseAdFreeViewModel, legal text with a tappable link, a buy button and a close control.
 * onCreate allows closing at once when Calldorado.f returns true, when the user is premium, or
 * when an interstitial is already ready. Otherwise it starts a short countdown that swaps header
 * images until an interstitial turns ready or time runs out. The view model's state flow feeds
 * renderViewState, which sorts offers into the adapter; taps on items update the selection and the
 * legal text, and the buy button passes the adapter's selected offer to the view model's purchase
 * call. Closing goes through closePaywall, which may show an interstitial before finishing, and
 * the buyHandled flag keeps purchase result events from being logged more than once per attempt.
 */
package info.myapp.allemailaccess.inapppurchase.purchase

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelririx.adssdk.ads.model.ads.AdInterstitialState
import com.calldorado.Calldorado

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.utilities.LoggingOptions
import info.myapp.allemailaccess.utilities.openSubscriptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseAdFreeActivity : AppCompatActivity() {
    /**
     * The adapter reports the tapped position back to onItemSelected, which drives both the row
     * highlight and the legal text.
     */
    private val adapter = PurchaseAdFreeAdapter { i -> onItemSelected(i) }
    private var recyclerView: RecyclerView? = null
    /**
     * Reset to false on each buy tap and set true once a success, error or close has been logged,
     * so each attempt logs at most one result event.
     */
    private var buyHandled = false
    private var headerImage: ImageView? = null
    private var closeLayout: FrameLayout? = null
    private var viewModel: PurchaseAdFreeViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_ad_free)
        closeLayout = findViewById(R.id.close_layout)
        headerImage = findViewById(R.id.purchase_adfree_image)

        // Close stays disabled until enableClose or enableCloseWithIcon runs, either at once below
        // or when the countdown finishes.
        closeLayout!!.isEnabled = false
        if (!Calldorado.f(this)) {
            val isPremium = AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium

            if (isPremium == true) {
                enableClose()
            } else {
                // Not premium: if an interstitial is already loaded, closing is allowed at once;
                // otherwise an ad load is requested and the countdown gives it time to arrive.
                val ready = isInterstitialReady()
                if (ready) {
                    enableClose()
                } else {
                    AllEmailAccessApplication.getInstance()?.adManager?.loadApplovinInterstitialAd()
                    onBackPressedDispatcher.addCallback(this, false) {
                        return@addCallback
                    }
                    startAdCountdown()
                }
            }
        } else {
            enableClose()
        }

        logPaywallShown()
        supportActionBar?.hide()
        setupViewModel()
        // Yearly text is the default because position 0 is treated as the yearly offer in
        // onItemSelected.
        setLegalText(getString(R.string.purchase_legal_text_per_year))
        setupBuyButton()
        setupRecyclerView()
    }

    private fun startAdCountdown() {
        // Runs for 3.5 s with 1 s ticks, so remaining times come in near 3500, 2500, 1500 and 500
        // ms, showing ic_time_3, ic_time_3, ic_time_2 and ic_time_1. A tick at exactly 1000 or
        // 2000 ms matches no branch and leaves the image unchanged.
        object : CountDownTimer(3500, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 2000) { //3 seconds left
                    // Once the interstitial is ready, onFinish is called by hand so the close icon
                    // appears early.
                    if (isInterstitialReady()) { // When ad is ready
                        onFinish()
                    } else {
                        headerImage!!.setImageResource(R.drawable.ic_time_3)
                    }
                } else if (millisUntilFinished in 1001..1999) { //2 seconds left
                    if (isInterstitialReady()) { // When ad is ready
                        onFinish()
                    } else {
                        headerImage!!.setImageResource(R.drawable.ic_time_2)
                    }
                } else if (millisUntilFinished < 1000) { //1 s left
                    if (isInterstitialReady()) { // When ad is ready
                        onFinish()
                    } else {
                        headerImage!!.setImageResource(R.drawable.ic_time_1)
                    }
                }
            }

            override fun onFinish() {
                enableCloseWithIcon()
            }
        }.start()
    }

    /**
     * Returns false when there is no application instance or ad manager, when the state is null,
     * or when the state is not an AdInterstitialState.
     */
    private fun isInterstitialReady(): Boolean {
        val adManager = AllEmailAccessApplication.getInstance()?.adManager ?: return false

        val interstitialState = adManager.interstitialAdState?.value
        return (interstitialState as? AdInterstitialState)?.interstitialReady == true

    }

    /**
     * Position 0 gets the yearly legal text and any other position gets the monthly one. The
     * highlight is applied only when the list has been set up.
     */
    private fun onItemSelected(position: Int) {
        if (position == 0) { //yearly
            recyclerView?.let {
                updateSelection(position, recyclerView!!.childCount)
            }
            setLegalText(getString(R.string.purchase_legal_text_per_year))
        } else {
            recyclerView?.let {
                updateSelection(position, recyclerView!!.childCount)
            }
            setLegalText(getString(R.string.purchase_legal_text_per_month))
        }
    }

    private fun renderViewState(viewState: PurchaseAdFreeViewState) {
        // Offers are sorted by longest period first, so a yearly plan comes before a monthly one;
        // null durations sort last. Null items become an empty list.
        val sortedList = (viewState.items ?: emptyList()).sortedByDescending { it.subscriptionData.period?.duration }
        adapter.setData(sortedList)
        updateEmptyMessage(viewState.items.isNullOrEmpty())
    }

    private fun logBuyEvent() {
        // Maps the "payWallBuyEvent" intent extra to a source event name; a missing or unknown
        // extra gives null, and then only the user-type event below is logged.
        val buyPremiumEvent: String? = when {
            intent.getStringExtra("payWallBuyEvent")
                .equals(LoggingOptions.State.AD_BANNER.toString()) -> "buy_sub_banner"
            intent.getStringExtra("payWallBuyEvent")
                .equals(LoggingOptions.State.PREMIUM_ICON.toString()) -> "buy_sub_icon"
            else -> null
        }

        // Only the first success per attempt is logged; buyHandled is cleared again on the next
        // buy tap.
        if (!buyHandled) {
            buyHandled = true
            buyPremiumEvent?.let { Calldorado.j(this, it) }
            if (Calldorado.f(this)) {
                Calldorado.j(this, "buy_sub_cdo_user")
            } else {
                Calldorado.j(this, "buy_sub_non_cdo_user")
            }
        }

    }

    private fun logPaywallShown() {
        val paywallShownEvent = when {
            intent.getStringExtra("payWallBuyEvent")
                .equals(LoggingOptions.State.PREMIUM_ICON.toString()) -> "paywall_shown_icon"
            intent.getStringExtra("payWallBuyEvent")
                .equals(LoggingOptions.State.AD_BANNER.toString()) -> "paywall_shown_banner"
            else -> null
        }
        // No event is logged when the paywall was opened from a source other than the icon or the
        // banner.
        paywallShownEvent?.let { Calldorado.j(this, it) }
    }

    /**
     * Makes the close button and the back callback call closePaywall; used when no countdown is
     * needed.
     */
    private fun enableClose(){
        closeLayout!!.isClickable = true
        closeLayout!!.isEnabled = true
        onBackPressedDispatcher.addCallback(this, false) {
            closePaywall()
            return@addCallback
        }

        findViewById<FrameLayout>(R.id.close_layout)?.setOnClickListener {
            closePaywall()
        }
    }

    /**
     * Same as enableClose but first swaps the countdown image for a cross, used when the countdown
     * finishes or the ad is ready.
     */
    private fun enableCloseWithIcon() {
        headerImage!!.setImageResource(R.drawable.ic_cross)
        closeLayout!!.isClickable = true
        closeLayout!!.isEnabled = true
        onBackPressedDispatcher.addCallback(this, false) {
            closePaywall()
            return@addCallback
        }
        findViewById<FrameLayout>(R.id.close_layout)?.setOnClickListener {
            closePaywall()
        }
    }

    /**
     * Example: "Cancel [link1]here[/link1]." gives iLinkStart 7, and after the first marker is
     * removed "[/link1]" is found at 11. Range 7 to 11 covers "here", which becomes a link to the
     * subscriptions screen.
     */
    private fun setLegalText(purchaseLegaltext: String?) {
        val tvLegaRoot = findViewById<TextView>(R.id.purchase_legal_text)
        try {
            var strBuyButton: String? = purchaseLegaltext

            // Link text is marked with [link1]...[/link1]
            val iLinkStart = strBuyButton!!.indexOf("[link1]")
            strBuyButton = strBuyButton.replace("[link1]", "")
            val iLinkEnd = strBuyButton.indexOf("[/link1]")
            strBuyButton = strBuyButton.replace("[/link1]", "")
            val mbuilder = SpannableString(strBuyButton)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(p0: View) {
                    this@PurchaseAdFreeActivity.openSubscriptions()
                }
            }
            // Both spans share the same range, so the clickable part is also the coloured part.
            mbuilder.setSpan(clickableSpan, iLinkStart, iLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            mbuilder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.purchase_item_title)), iLinkStart,
                iLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the tap flash.
            tvLegaRoot.movementMethod = LinkMovementMethod.getInstance()
            tvLegaRoot.setText(
                SpannableString.valueOf(mbuilder),
                TextView.BufferType.SPANNABLE
            )

            tvLegaRoot.highlightColor = Color.TRANSPARENT
        } catch (e: Exception) {
            tvLegaRoot.text = purchaseLegaltext
        }
    }

    /**
     * Marks only the child whose index equals selectedPos as selected and clears all other
     * attached children.
     */
    private fun updateSelection(selectedPos: Int, sizeOfList: Int) {
        for (index in 0 until sizeOfList) {
            recyclerView?.getChildAt(index)?.isSelected = index == selectedPos
        }
    }

    private fun setupBuyButton() {
        findViewById<TextView?>(R.id.buy_premium_button)?.setOnClickListener {
            // Cleared so the result of this new attempt can be logged once.
            buyHandled = false
            val selectedItem = adapter.getSelectedItem()
            val details = selectedItem
                ?.subscriptionData
            // If no offer is selected or it has no subscription data, the paywall just closes.
            if (details == null) {
                finish()
                return@setOnClickListener
            }

            // On success the ad manager is destroyed before finishing, so no interstitial is shown
            // for a buyer.
            viewModel?.purchase(
                activity = this,
                data = details.productDetails,
                offerToken = details.offerToken,
                onPurchaseSuccess = {
                    logBuyEvent()
                    AllEmailAccessApplication.getInstance()?.adManager?.destroyAdsManager()
                    finish()
                },
                onPurchaseFailed = {
                    if (!buyHandled) {
                        // Logged once per attempt even if the failure callback fires more than
                        // once.
                        buyHandled = true
                        Calldorado.j(this, "buy_sub_error")
                    }
                },
            )
        }
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.purchaseList)
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        // Rows are laid out from the bottom of the list upward.
        layoutManager.stackFromEnd = true
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(false)
        recyclerView?.isNestedScrollingEnabled = false
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[PurchaseAdFreeViewModel::class.java]
        // Collects the view model's state flow while the lifecycle scope lives; each emission
        // re-sorts and replaces the adapter data.
        lifecycle.coroutineScope.launch {
            viewModel?.state?.collect {
                renderViewState(it)
            }
        }
    }

    private fun updateEmptyMessage(show: Boolean) {
        val errorText = findViewById<TextView?>(R.id.purchase_error)
        // When offers exist, the retrying message is shown instead of the no-items message.
        val errorMessage = getString(if (show) R.string.purchase_no_item_error else R.string.purchase_retrying_error)
        errorText?.text = HtmlCompat.fromHtml(errorMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Runs as a coroutine so it can wait; non-premium users who get false from Calldorado.f get an
     * interstitial request, then a 1 s delay before finishing.
     */
    private fun closePaywall() {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                if (Calldorado.f(this@PurchaseAdFreeActivity)) {
                    finish()
                } else {
                    val isPremium = AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium

                    if (isPremium == true) {
                        finish()
                    } else {
                        showInterstitialAdIfFree()
                        // Marks the attempt as handled so no later purchase callback logs for this
                        // paywall.
                        buyHandled = true
                        delay(1_000)
                        finish()
                    }
                }
            }
        }
    }
    /**
     * Repeats the Calldorado.f check, so the interstitial request is skipped whenever that call
     * returns true.
     */
    private fun showInterstitialAdIfFree(){
        if (!Calldorado.f(this)){
            AllEmailAccessApplication.getInstance()?.adManager?.showInterstitialAd(this)
        }
    }
}

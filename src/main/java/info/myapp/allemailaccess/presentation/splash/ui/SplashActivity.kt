/*
 * Shows the splash screen with an envelope animation that loops, picking a random icon each cycle.
 * It also observes the view model's state. When that state becomes OpenApplication, navigation to
 * the main screen is posted on a main-thread handler with a two-second delay. Destroying the
 * activity cancels any pending navigation. Icons are drawn without repeats until all eight have
 * been shown, and then the pool refills.
 */
package info.myapp.allemailaccess.presentation.splash.ui

import android.content.Intent
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.LayoutSplashBinding
import info.myapp.allemailaccess.presentation.base.extensions.observeFlow
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashUIState
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashViewModel
import info.myapp.allemailaccess.presentation.splash.viewmodel.State
import info.myapp.allemailaccess.utilities.isNetworkConnected
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SplashActivity : AppCompatActivity() {

    companion object {
        private val iconResIds = listOf(
            R.drawable.animated_drawbale_envelope_1,
            R.drawable.animated_drawbale_envelope_2,
            R.drawable.animated_drawbale_envelope_3,
            R.drawable.animated_drawbale_envelope_4,
            R.drawable.animated_drawbale_envelope_5,
            R.drawable.animated_drawbale_envelope_6,
            R.drawable.animated_drawbale_envelope_7,
            R.drawable.animated_drawbale_envelope_8
        )
    }

    /**
     * The network check runs when the view model is first created and is passed in as its
     * parameter.
     */
    private val viewModel by viewModel<SplashViewModel> { parametersOf(isNetworkConnected()) }
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        LayoutSplashBinding.inflate(layoutInflater)
    }
    private val navigationHandler = Handler(Looper.getMainLooper())
    private var currentIconRes: Int? = null
    /**
     * Icons not yet shown in the current round; pickRandomIcon empties it and refills it from
     * iconResIds.
     */
    private var remainingIconRes: MutableList<Int> = iconResIds.toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        observeViewModelState()
    }

    override fun onResume() {
        playBackgroundAnimation()
        super.onResume()
    }

    override fun onDestroy() {
        // Drops the delayed navigation, so a destroyed activity never starts MainActivity or calls
        // finish.
        navigationHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun observeViewModelState() {
        observeFlow(viewModel.uiState) { updateUI(it) }
    }

    private fun scheduleNavigation() {
        navigationHandler
            .postDelayed(
                Runnable { navigateToMain() },
                2000L
            )
    }

    private fun navigateToMain() {
        val intent = Intent(
            this,
            MainActivity::class.java
        )
        // CLEAR_TOP removes any activities above an existing MainActivity; finish then takes the
        // splash off the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun pickRandomIcon(): Int {
        // Refills once the round is used up, so every eight picks cover each icon once.
        if (remainingIconRes.isEmpty())
            remainingIconRes = iconResIds.toMutableList()
        // random throws on an empty list, and in that case the first envelope is used.
        val iconResId = try {
            remainingIconRes.random()
        } catch (e: Exception) {
            R.drawable.animated_drawbale_envelope_1
        }
        // Removing the pick limits later calls to icons not yet shown in this round.
        remainingIconRes.remove(iconResId)

        return iconResId
    }

    private fun playBackgroundAnimation() {
        val imageView = binding.splashImage
        val iconResId = pickRandomIcon()
        var drawable = imageView.background as? AnimatedVectorDrawable

        // A new icon needs a new drawable and callback. A repeat pick, such as the last icon of
        // one round drawn again first in the next, just restarts the existing drawable.
        if (currentIconRes == null || iconResId != currentIconRes) {
            currentIconRes = iconResId
            imageView.setBackgroundResource(iconResId)
            drawable = imageView.background as? AnimatedVectorDrawable
            // When each run ends, the callback calls playBackgroundAnimation again, so the
            // animation loops with a fresh pick.
            drawable?.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    playBackgroundAnimation()
                }

                override fun onAnimationStart(drawable: Drawable) {
                    super.onAnimationStart(drawable)
                }
            })
        }

        drawable?.start()
    }

    /**
     * Only OpenApplication triggers navigation; a null state or Initialising leaves the screen
     * unchanged.
     */
    private fun updateUI(uiState: SplashUIState?) {
        when (uiState?.state) {
            is State.Initialising -> Unit
            is State.OpenApplication -> scheduleNavigation()
            null -> Unit
        }
    }
}

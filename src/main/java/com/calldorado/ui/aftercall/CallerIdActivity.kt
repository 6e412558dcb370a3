/*
 * Builds its layout in code from top to bottom: a caption from the latest search's name and the
 * call's phone number, then the SDK's aftercall card if there is one, then the games card. After
 * the content is set, it checks whether an updated consent is waiting and opens the opt-in dialog
 * either now or after the user unlocks.
 */
package com.calldorado.ui.aftercall

import com.calldorado.Calldorado
import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calldorado.CalldoradoApplication
import com.calldorado.optin.OptinDialogActivity
import com.calldorado.optin.PreferencesManager
import com.calldorado.search.Search
import com.calldorado.translations.Translations
import com.calldorado.ui.views.GameZopCardLayout

/** The aftercall screen: who called, and the games card. */
class CallerIdActivity : AppCompatActivity() {
    /**
     * Set only while waiting for an unlock; onDestroy unregisters it.
     */
    private var deviceInteractableReceiver: DeviceInteractableReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored search can be null, and then Search.getName returns null and the caption
        // falls back to the empty-caller text.
        val search = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getLatestSearch()
        val name = Search.getName(search)
        val number = CalldoradoApplication.getInstance(this).getPhoneStateData().getPhoneNumber()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                // A null or empty name with number 4512345678 shows the empty-caller text followed
                // by 4512345678.
                text = if (name.isNullOrEmpty()) "${Translations.getInstance(context).emptyCallerName} $number" else "$name $number"
            })
            Calldorado.aftercallView?.getView(this@CallerIdActivity, true)?.let { card ->
                (card.parent as? android.view.ViewGroup)?.removeView(card)
                addView(card)
            }
            addView(GameZopCardLayout(context))
        })
        askUpdatedConsent()
    }

    /**
     * While an updated consent waits (the opt-in was launched with a consent id that is not the
     * accepted one), the consent dialog opens. The user can't answer it over the lock screen, so a
     * locked device opens it once the user unlocks.
     */
    private fun askUpdatedConsent() {
        val preferences = PreferencesManager.getInstance(applicationContext)
        if (preferences.latestConsentId == preferences.globalConsentId) return
        val openDialog = { startActivity(Intent(this, OptinDialogActivity::class.java)) }
        if (getSystemService(KeyguardManager::class.java).isKeyguardLocked) {
            deviceInteractableReceiver = DeviceInteractableReceiver(openDialog).also { it.register(applicationContext) }
        } else {
            openDialog()
        }
    }

    override fun onDestroy() {
        // Unregistering here keeps the receiver from opening the dialog after this screen is gone.
        deviceInteractableReceiver?.unregister(applicationContext)
        super.onDestroy()
    }
}

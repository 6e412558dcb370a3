package com.calldorado.ui.aftercall

import com.calldorado.Calldorado
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calldorado.CalldoradoApplication
import com.calldorado.search.Search
import com.calldorado.translations.Translations
import com.calldorado.ui.views.GameZopCardLayout

/** The aftercall screen: who called, and the games card. */
class CallerIdActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val search = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getLatestSearch()
        val name = Search.getName(search)
        val number = CalldoradoApplication.getInstance(this).getPhoneStateData().getPhoneNumber()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = if (name.isNullOrEmpty()) "${Translations.getInstance(context).emptyCallerName} $number" else "$name $number"
            })
            Calldorado.aftercallView?.getView(this@CallerIdActivity, true)?.let { card ->
                (card.parent as? android.view.ViewGroup)?.removeView(card)
                addView(card)
            }
            addView(GameZopCardLayout(context))
        })
    }
}

/*
 * Full-screen WebView activity that loads, with JavaScript on, the address passed in its "Url"
 * extra.
 */
package info.myapp.allemailaccess

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the web page whose address comes in the extra "Url" (an email provider's login page).
 */
class DisplayWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Setting a plain WebViewClient keeps link clicks loading inside this WebView instead of
        // handing them to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no extra, the view stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "Url"
    }
}

/*
 * Shows a bundled HTML technique page from the app's assets in a WebView, then hides page chrome
 * and scrolls to a section once loading ends.
 */
package com.fendebex.sudoku

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class TechDocActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tech_doc)

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        val web = findViewById<WebView>(R.id.web)
        // Without the extra the index page loads; a name with no '#' makes anchor the whole name,
        // for example "techniques.htm".
        val techName = intent.getStringExtra("tech_name") ?: "techniques.htm"
        val anchor = techName.split("#").last()
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The statements run in order, so if one of these ids is missing the script stops
                // before the jump to the anchor.
                var jsCode = ""
                jsCode += "document.getElementById('menu').style.display = 'none';"
                jsCode += "document.getElementById('header').style.display = 'none';"
                jsCode += "document.getElementById('impressum').style.display = 'none';"
                jsCode += "document.getElementById('content').style.margin='10px 10px 10px 10px';"
                jsCode += "window.location.href = '#$anchor';"
                // The javascript: URL runs the code inside the loaded page.
                view.loadUrl("javascript:$jsCode;" + "console.log()")
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("WebView", consoleMessage.message())
                // Returning true marks each page console message as handled after it is logged.
                return true
            }
        }
        val settings = web.settings
        settings.textZoom = 200
        settings.setSupportZoom(true)
        // Needed for the injected script to run.
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        web.loadUrl("file:///android_asset/hodoku/en/$techName")
        Ad(this).loadBannerAd()
    }
}

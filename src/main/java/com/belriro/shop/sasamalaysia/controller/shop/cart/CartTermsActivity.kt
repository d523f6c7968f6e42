/*
 * Opens a web page inside the activity: the toolbar shows the title extra, the WebView loads the
 * url extra, and the back button finishes the page.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R

/** Shows the page of the "url" extra under the "title" extra: the cart's terms. */
class CartTermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_terms)
        findViewById<TextView>(R.id.toolbar_default_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener { finish() }
        val page = findViewById<WebView>(R.id.termsWebView)
        // With a WebViewClient set, links open in this WebView instead of being handed to another
        // app.
        page.webViewClient = WebViewClient()
        page.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

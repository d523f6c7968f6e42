/*
 * Shows a payment page in a WebView, starting from the URL passed as the "payment" intent extra.
 * onCreate empties the WebView cookie store and copies in the cookies that the app's java.net
 * cookie handler holds for that URL. It then sets up the toolbar and the WebView, so the first
 * load carries those cookies. The WebViewClient loads each navigation itself and checks URL
 * substrings: success opens the success screen, while a failed status or a return to checkout
 * shows an error and closes. Views are looked up through a cache that is built lazily.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import java.net.CookieHandler
import java.net.URI
import java.net.URISyntaxException

class CartConfirmationRedirectPageActivity: AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_confirmation_redirect_page)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        val toolbarTitle = (getCachedView(R.id.toolbar_default_title) as TextView)
        toolbarTitle.text = resources.getString(R.string.confirmation_title)
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        // Starts the WebView cookie store empty, so the cookies copied below are the session the
        // page sees.
        cookieManager.removeAllCookies(null)
        cookieManager.setAcceptCookie(true)
        // Requires the default java.net handler to be a java.net.CookieManager; with any other
        // handler, or none, this cast throws.
        val cookieStore = (CookieHandler.getDefault() as java.net.CookieManager).cookieStore
        var uri: URI? = null
        try {
            // A missing extra becomes an empty URI, which still parses, so only malformed text
            // reaches the catch.
            uri = URI(intent.getStringExtra("payment") ?: "")
        } catch (e: URISyntaxException){
            Log.d("ERROR, ", e.toString())
        }
        // An address that could not be parsed has no cookies to copy.
        val cookies = if (uri != null) cookieStore.get(uri) else listOf()
        // If parsing failed this is the text "null", but the cookie list is then empty and the
        // loop never uses it.
        val address = uri.toString()
        for (cookie in cookies){
            // Each cookie is rewritten with its own domain and path, e.g. "a=1; domain=x; path=/",
            // so the WebView scopes it as the HTTP client did.
            cookieManager.setCookie(address, "${cookie.toString()}; domain=${cookie.domain}; path=${cookie.path}")
        }
        // Runs after the cookie copy because setupWebView issues the first load.
        setupToolbar()
        setupWebView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        finish()
    }

    /**
     * Only the toolbar's left button is handled; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id){
            R.id.toolbar_default_left_button -> {
                onBackPressed()
            }
        }
    }

    // region ***** Variables *****
    private var paused = false
    /**
     * Stays null until the first getCachedView call creates it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    // endregion

    // region ***** Custom Methods *****
    private fun setupToolbar() {
        (getCachedView(R.id.toolbar_default_left_button) as ImageButton).setOnClickListener(this)
        (getCachedView(R.id.toolbar_default_right_button) as TextView).visibility = View.GONE
        (getCachedView(R.id.toolbar_default_right_button) as TextView).isEnabled = false
    }

    private fun setupWebView() {
        (getCachedView(R.id.confirmWebView) as WebView).settings.loadsImagesAutomatically = true
        (getCachedView(R.id.confirmWebView) as WebView).settings.setSupportZoom(true)
        (getCachedView(R.id.confirmWebView) as WebView).settings.defaultFontSize = 15
        (getCachedView(R.id.confirmWebView) as WebView).settings.loadWithOverviewMode = true
        (getCachedView(R.id.confirmWebView) as WebView).settings.domStorageEnabled = true
        (getCachedView(R.id.confirmWebView) as WebView).settings.javaScriptEnabled = true

        // This is the same extra the cookies were copied for, and it is the first page loaded.
        val paymentUrl = intent.getStringExtra("payment")
        (getCachedView(R.id.confirmWebView) as WebView).webViewClient = object : WebViewClient() {
            // One dialog is created along with the client and shared by onPageStarted,
            // onPageFinished and the outcome branches below.
            private val dialog = indeterminateProgressDialog("Loading...", "")

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.visibility = View.VISIBLE
                // intent:// links are opened through their browser fallback URL when it is an http(s) address
                if (request?.url.toString().startsWith("intent")){
                    try {
                        // A malformed intent URI throws here; the catch shows its message in an
                        // alert whose OK button closes the screen.
                        val intent = Intent.parseUri(request?.url.toString(), Intent.URI_INTENT_SCHEME)
                        val fallbackURL = intent.getStringExtra("browser_fallback_url")
                        if (fallbackURL != null && isWebUrl(fallbackURL)) {
                            view?.loadUrl(fallbackURL)
                            return true
                        }
                        // Without a valid http(s) fallback, the intent's data URI is loaded in the
                        // WebView instead.
                        view?.loadUrl(intent.dataString)
                    } catch (e: URISyntaxException){
                        alert(e.message.toString(), "") {
                            positiveButton(android.R.string.ok) {
                                finish()
                            }
                        }.show()
                    }
                } else {
                    view?.loadUrl(request?.url.toString())
                    // The branches are tested in order, so ".../checkout/success?status=failed"
                    // counts as success.
                    if (request?.url.toString().contains("checkout/success")){
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // The success screen starts while this activity stays open, after loadUrl
                        // above has already begun.
                        startActivity(Intent(baseContext, CartSuccessPageActivity::class.java))
                    }
                    else if (request?.url.toString().contains("status=failed")){
                        if (dialog.isShowing){
                            dialog.dismiss()
                        }
                        val errorDialog = alert(resources.getString(R.string.cart_payment_proceed_error), "") {
                            positiveButton(android.R.string.ok) {
                                finish()
                            }
                        }.show()
                        errorDialog.setCancelable(false)
                    } else if (request?.url.toString().contains("checkout/checkout") || request?.url.toString().contains("quickcheckout/checkout") || request?.url.toString().contains("quickcheckout")) {
                        view?.visibility = View.GONE
                       if (dialog.isShowing){
                            dialog.dismiss()
                        }
                        val errorDialog = alert(resources.getString(R.string.cart_payment_proceed_error), "") {
                            positiveButton(android.R.string.ok) {
                                finish()
                                AppUtils.instance.goToHome(this@CartConfirmationRedirectPageActivity)
                            }
                        }.show()
                        errorDialog.setCancelable(false)

                    }
                }
                // Every link has been loaded (or refused) above, so the WebView does not load it again.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The dialog cannot be cancelled while a page loads, and each page start shows it
                // again.
                dialog.setCancelable(false)
                dialog.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (dialog.isShowing){
                    dialog.dismiss()
                }
            }

            // Only logs; the dialog stays up until onPageFinished dismisses it.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Log.d("ERROR", "ERROR HIT")
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the load, so the page is not shown.
                handler?.cancel()
            }
        }
        (getCachedView(R.id.confirmWebView) as WebView).webChromeClient = CartWebChromeClient()
        (getCachedView(R.id.confirmWebView) as WebView).loadUrl(paymentUrl.toString())
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme
        return scheme.equals("http", true) || scheme.equals("https", true)
    }
    // endregion

    // region **** Utility Methods ****
    fun getCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view = viewCache!![id]
        // A null entry, for an id that was missing or not yet cached, triggers findViewById again
        // on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
        }
    }
    // endregion
}

package com.belriro.shop.sasamalaysia.controller.inbox

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.belriro.shop.sasamalaysia.MainActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController

import java.util.Locale

class InboxDetailPageActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled by findCachedView; a null lookup is not kept as a hit by getOrPut, so an id missing
     * from the layout is searched again on each call.
     */
    private var viewCache = HashMap<Int, View?>()
    /**
     * Address being shown; read from the intent, then prefixed and entity-decoded in loadInboxUrl
     * before it is loaded.
     */
    private var targetUrl = ""

    override fun onClick(v: View?) {
        // Only the toolbar's left button is handled; it acts like the system back key, including
        // the reverse transition animation.
        when (v?.id) {
            R.id.toolbar_default_left_button -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_detail_page)
        // Slides in from the right; onBackPressed plays the mirror animation on exit.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        (findCachedView(R.id.toolbar_default_title) as TextView).text = resources.getString(R.string.inbox_title)
        setupToolbar()
        // Loaded once: a return to the screen keeps the page where the user left it.
        loadInboxUrl()
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen on every resume, so coming back from another screen is counted again.
        AppUtils.instance.trackScreen(this, "InboxDetailPage")
    }

    private fun loadInboxUrl() {
        targetUrl = intent.getStringExtra("url") ?: ""
        if (!targetUrl.lowercase(Locale.getDefault()).contains("http")
                && !targetUrl.lowercase(Locale.getDefault()).contains("sasamy://")) {
            targetUrl = "http://${targetUrl}"
        }
        val webView = findCachedView(R.id.inboxDetailWebView) as WebView
        val webSettings = webView.settings

        with(webSettings) {
            // JavaScript and DOM storage are switched on so that message pages built on scripts or
            // localStorage can render.
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            domStorageEnabled = true
            setSupportZoom(true)
        }
        // Decode HTML entities after prefixing, so "a=1&amp;b=2" becomes "a=1&b=2" before the URL
        // is used.
        targetUrl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(targetUrl, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(targetUrl).toString()
        }

        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // handleUrl may open a native screen and finish this one; a link it leaves
                // (false) is loaded by the WebView itself.
                return handleUrl(request?.url!!)
            }

            // Returns true when a native screen took the link, false to let the WebView navigate.
            // Branches are tested in order, so the first matching substring wins.
            private fun handleUrl(uri: Uri): Boolean {
                val link = uri.toString()
                // Every tapped link goes to the deep-link handler first, whether or not a branch
                // below also matches it.
                AppUtils.instance.handleDeepLink(this@InboxDetailPageActivity, Uri.parse(link), this@InboxDetailPageActivity)
                if (link.contains("vip.retail.example")
                        || link.contains("shop.retail.example/index.php?route=account/login")) {
                    // Login and account links open the account page for a signed-in user and the
                    // login screen otherwise.
                    val intent = if (AppUtils.instance.isLoggedIn(this@InboxDetailPageActivity.baseContext))
                        Intent(this@InboxDetailPageActivity.baseContext, AccountPageActivity::class.java)
                    else
                        Intent(this@InboxDetailPageActivity.baseContext, LoginPageViewController::class.java)
                    startActivity(intent)
                    finish()
                } else if (link.contains("retail.example/stores")) {
                    // Each of these three branches opens MainActivity with a single extra whose
                    // key names the section to show: "location", "qrscan" or "contactus".
                    startActivity(Intent(baseContext, MainActivity::class.java).apply {
                        putExtra("location", "location")
                    })
                    finish()
                } else if (link.contains("retail.example/qrscan")) {
                    startActivity(Intent(baseContext, MainActivity::class.java).apply {
                        putExtra("qrscan", "qrscan")
                    })
                    finish()
                } else if (link.contains("retail.example/contact-us/")) {
                    startActivity(Intent(baseContext, MainActivity::class.java).apply {
                        putExtra("contactus", "contactus")
                    })
                    finish()
                } else if (link.contains("shop.retail.example/index.php?route=account/register")) {
                    // Register links open the account page for a signed-in user and the register
                    // screen for a guest.
                    finish()
                    val isLoggedIn = AppUtils.instance.isLoggedIn(this@InboxDetailPageActivity.baseContext)
                    if (isLoggedIn) {
                        val accountPageIntent = Intent(this@InboxDetailPageActivity.baseContext, AccountPageActivity::class.java)
                        startActivity(accountPageIntent)
                    } else {
                        startActivity(Intent(this@InboxDetailPageActivity.baseContext, RegisterPageViewController::class.java))
                    }
                    finish()
                } else
                    return false
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels that load, and nothing is shown to the user.
                handler?.cancel()
            }
        }
        webView.webViewClient = webViewClient
        if (targetUrl.lowercase(Locale.getDefault()).contains("sasamy://")) {
            var link = targetUrl
            if (targetUrl.lowercase(Locale.getDefault()).contains("http://"))
                link = targetUrl.replace("http://", "")
            else if (targetUrl.lowercase(Locale.getDefault()).contains("https://"))
                link = targetUrl.replace("https://", "")
            AppUtils.instance.handleDeepLink(this@InboxDetailPageActivity, Uri.parse(link), this)
            // The link has no page to show here.
            finish()
        } else
            (findCachedView(R.id.inboxDetailWebView) as WebView).loadUrl(targetUrl.replace(" ", ""))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Set after super.onBackPressed so the slide-out applies to this activity's closing.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        finish()
    }

    /* Toolbar */
    private fun setupToolbar() {
        (findCachedView(R.id.toolbar_default_left_button) as ImageButton).setOnClickListener(this)

        (findCachedView(R.id.toolbar_default_right_button) as TextView).visibility = View.GONE
        (findCachedView(R.id.toolbar_default_right_button) as TextView).isEnabled = false
    }

    /* Utils */
    fun findCachedView(id: Int): View? {
        // Each id is looked up once and the view reused; callers cast the result, so an id that is
        // not in the layout fails at the cast.
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }
}

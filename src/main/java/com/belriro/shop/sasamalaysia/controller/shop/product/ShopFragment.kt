/*
 * Runs a shop screen with two tabs, Categories and Brands, and swaps the matching fragment into
 * each tab's container; it also has toolbar back and cart buttons, a scan button and a search bar
 * that opens a product list for the typed query. It also opens "pending" targets (product,
 * category or manufacturer IDs) kept in the default shared preferences. onResume opens them at
 * once when no app code is stored or a session token exists. Otherwise it sends a verify request
 * with this activity as its AuthCallback, and onAuthCodeReceived opens the targets. Each pending
 * ID is reset to an empty string before its screen starts, so it is opened only once.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TabHost
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager

import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.controller.shop.product.tabs.BrandsFragment
import com.belriro.shop.sasamalaysia.controller.shop.product.tabs.CategoriesFragment
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask

/**
 * Acts as the click listener for its own toolbar and scan buttons and as the AuthCallback for the
 * verify request started in onResume.
 */
class ShopFragment : AppCompatActivity(), View.OnClickListener, AuthCallback {

    /**
     * Read from the "loadContent" extra in onCreate: "0" starts on the Categories tab with the
     * search bar visible; any other value starts on Brands and hides the search bar.
     */
    private var loadContent: String = "0"

    /**
     * Routes the two toolbar buttons and the scan button to onClick, and gives the right toolbar
     * button the cart icon.
     */
    private fun setupListeners() {
        findViewById<ImageButton>(R.id.toolbar_default_right_button)
            .setOnClickListener(this)
        findViewById<ImageButton>(R.id.toolbar_default_right_button)
            .setImageResource(R.drawable.ic_cart)
        findViewById<ImageButton>(R.id.toolbar_default_left_button)
            .setOnClickListener(this)
        findViewById<ImageButton>(R.id.scanButton).setOnClickListener(this)
        findViewById<EditText>(R.id.searchBar).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView,
                action: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                var handled = false
                // Only the search action is handled; returning false for other actions leaves them
                // to the default editor behaviour.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    findViewById<EditText>(R.id.searchBar).clearFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    // Opens the product list in search mode with categoryID "0" and an empty
                    // manufacturerID.
                    val intent = Intent(
                        this@ShopFragment,
                        com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity::class.java
                    )
                    intent.putExtra("categoryID", "0")
                    intent.putExtra("manufacturerID", "")
                    intent.putExtra(
                        "search",
                        findViewById<EditText>(R.id.searchBar).text.toString()
                    )
                    // The query has already been copied into the intent, so clearing the bar here
                    // does not empty the search; moving this above the putExtra would send an
                    // empty query.
                    findViewById<EditText>(R.id.searchBar).text.clear()
                    startActivity(
                        intent
                    )
                    handled = true
                }
                return handled
            }
        })
    }

    /**
     * Saves the login first, then opens any pending targets in this order: product, category,
     * manufacturer. If several are set, all are started, and the last one started ends up on top.
     */
    override fun onAuthCodeReceived(code: String, token: String) {
        AppUtils.instance.saveLogin(this, code, token)
        val pref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as "", the same as a consumed one, so only a stored non-empty ID
        // opens a screen.
        if (pref.getString("productID", "") != "") {
            val id = pref.getString("productID", "")
            // The ID is cleared before the activity starts, so a later onResume or callback cannot
            // open the same target again.
            pref.edit().putString("productID", "").apply()
            val intent = Intent(
                this,
                com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity::class.java
            )
            intent.putExtra("productID", id)
            intent.putExtra("manufacturerID", "")
            startActivity(intent)
        }
        if (pref.getString("categoryID", "") != "") {
            val id = pref.getString("categoryID", "")
            pref.edit().putString("categoryID", "").apply()
            val intent = Intent(
                this,
                com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity::class.java
            )
            intent.putExtra("categoryID", id)
            intent.putExtra("manufacturerID", "")
            startActivity(intent)
        }
        if (pref.getString("manufacturerID", "") != "") {
            val id = pref.getString("manufacturerID", "")
            pref.edit().putString("manufacturerID", "").apply()
            val intent = Intent(
                this,
                com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity::class.java
            )
            // A manufacturer target is shown as a product list with categoryID "0" and the
            // manufacturer ID as the filter.
            intent.putExtra("categoryID", "0")
            intent.putExtra("manufacturerID", id)
            startActivity(intent)
        }
    }

    /**
     * When verification is cancelled, AppUtils reloads this activity and the pending IDs stay
     * stored.
     */
    override fun onAuthCancelled() {
        AppUtils.instance.reload(
            this
        )
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // Uses the slide from the left, the reverse of the slide-in set in onCreate.
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onClick(v: View?) {
        // A null view or any other ID does nothing.
        when (v?.id) {
            R.id.toolbar_default_left_button -> onBackPressed()
            R.id.toolbar_default_right_button -> AppUtils.instance.openCart(
                this
            )
            R.id.scanButton -> startActivity(
                Intent(
                    this,
                    com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductScanActivity::class.java
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_shop_page)
        // The transition is set before the layout is populated so the screen slides in from the
        // right.
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        setupListeners()
        loadContent = intent.getStringExtra("loadContent") ?: "0"
        (findViewById<TextView>(
            R.id.toolbar_default_title
        )).text = getResources().getString(R.string.title_shop)
        // setup() must run before any tab is added, because the TabHost is taken from the layout
        // and not from a TabActivity.
        findViewById<TabHost>(R.id.shopTabHost).setup()
        // Registered before the tabs are added, so it is already in place when setCurrentTab runs
        // below.
        findViewById<TabHost>(R.id.shopTabHost).setOnTabChangedListener(object :
            TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
                // Each tab puts a new fragment into its own container and removes the fragment
                // from the other container, so only the selected tab keeps a fragment attached.
                when (tabId) {
                    "Brands" -> {
                        var transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(
                            R.id.shop2,
                            BrandsFragment()
                        )
                        transaction.commit()
                        transaction = supportFragmentManager.beginTransaction()
                        // If the other container has no fragment, the elvis return leaves the
                        // method and skips this second transaction; the replace above is already
                        // committed.
                        transaction.remove(
                            supportFragmentManager.findFragmentById(R.id.shop1) ?: return
                        )
                        transaction.commit()
                    }

                    "Categories" -> {
                        var transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(
                            R.id.shop1,
                            CategoriesFragment()
                        )
                        transaction.commit()
                        transaction = supportFragmentManager.beginTransaction()
                        transaction.remove(
                            supportFragmentManager.findFragmentById(R.id.shop2) ?: return
                        )
                        transaction.commit()
                    }
                }
            }
        })
        // Categories is added first (index 0, shop1) and Brands second (index 1, shop2); the
        // setCurrentTab indices below depend on this order.
        var spec = findViewById<TabHost>(R.id.shopTabHost).newTabSpec("Categories")
        spec.setContent(R.id.shop1)
        spec.setIndicator("Categories")
        findViewById<TabHost>(R.id.shopTabHost).addTab(spec)
        spec = findViewById<TabHost>(R.id.shopTabHost).newTabSpec("Brands")
        spec.setContent(R.id.shop2)
        spec.setIndicator("Brands")
        findViewById<TabHost>(R.id.shopTabHost).addTab(spec)
        // For example, loadContent "1" or any value other than "0" selects Brands and hides
        // searchBarView.
        if (loadContent == "0") findViewById<TabHost>(
            R.id.shopTabHost
        ).setCurrentTab(0) else {
            findViewById<TabHost>(R.id.shopTabHost).setCurrentTab(1)
            findViewById<ConstraintLayout>(
                R.id.searchBarView
            ).visibility = View.GONE
        }
    }

    /**
     * Screen tracking runs on every resume, including a return from a screen this activity opened.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.instance.trackScreen(this, "ShopPage")

        val pref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)


        // Pending targets are opened right away when no app code is stored or a session token
        // already exists; otherwise they wait for verification and are opened in
        // onAuthCodeReceived.
        if (pref.getString("app_code", null) == null || UserSession.token != ""
        ) {
            // The order here is category, product, manufacturer, which differs from
            // onAuthCodeReceived, so the activity that ends on top can depend on which path opened
            // the targets.
            if (pref.getString("categoryID", "") != "") {
                val id = pref.getString("categoryID", "")
                pref.edit().putString("categoryID", "").apply()
                val intent = Intent(
                    this,
                    com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity::class.java
                )
                intent.putExtra("categoryID", id)
                intent.putExtra("manufacturerID", "")
                startActivity(intent)
            }
            if (pref.getString("productID", "") != "") {
                val id = pref.getString("productID", "")
                pref.edit().putString("productID", "").apply()
                val intent = Intent(
                    this,
                    com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity::class.java
                )
                intent.putExtra("productID", id)
                intent.putExtra("manufacturerID", "")
                startActivity(intent)
            }
            // As in onAuthCodeReceived, each key is cleared before its activity starts.
            if (pref.getString("manufacturerID", "") != "") {
                val id = pref.getString("manufacturerID", "")
                pref.edit().putString("manufacturerID", "").apply()
                val intent = Intent(
                    this,
                    com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity::class.java
                )
                intent.putExtra("categoryID", "0")
                intent.putExtra("manufacturerID", id)
                startActivity(intent)
            }
        } else {
            // A stored app code without an active session has to be verified first
            val data = RequestEncoder().encode(
                listOf<String>(
                    "email=" + pref.getString("email", null),
                    "app_code=" + pref.getString("app_code", null)
                )
            )
            // The request body holds the encoded email and app_code. The URL is the base route
            // plus the "verify" route from AppConfig settings, and this activity is passed as the
            // AuthCallback.
            VerifyRequestTask(
                data,
                this
            ).execute("https://shop.store.example/index.php?route=app/" + AppConfig.settings.getRoutes()
                .get("verify"))
        }
    }
}

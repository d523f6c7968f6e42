/*
 * Shows a paged, filterable grid of shop products in two staggered columns, with an optional
 * full-width row of featured categories on top. onCreate reads the category, manufacturer and
 * search from the intent and calls refetchProducts, whose answer arrives in onProductsLoaded. That
 * callback appends the page, updates the total and, unless the category ID is "0", asks for
 * featured categories, which onFeaturedCategoriesLoaded stores. The product adapter and the
 * callbacks share productList, featuredCategories, page, totalProducts and loadingPage, and
 * binding the last loaded product asks for the next page. The filter screen returns through
 * onActivityResult, which resets paging and reloads with the chosen filters.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.model.shop.category.FeaturedCategory
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.Product
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.FeaturedCategoryHolder
import com.belriro.shop.sasamalaysia.constants.ProductViewHolder
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.network.api.cart.AddToCartTask
import com.belriro.shop.sasamalaysia.network.api.cart.CartCallback
import com.belriro.shop.sasamalaysia.network.shop.category.CategoriesFetchTask
import com.belriro.shop.sasamalaysia.network.shop.category.CategoriesCallback
import com.belriro.shop.sasamalaysia.api.shop.product.SearchFetchTask
import com.belriro.shop.sasamalaysia.api.shop.product.SearchListener
import com.belriro.shop.sasamalaysia.network.api.wishlist.WishlistToggleListener
import com.belriro.shop.sasamalaysia.network.api.wishlist.ToggleStatusTask
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Locale

/**
 * Acts as the listener for its own network tasks: product pages, featured categories and
 * add-to-cart results all come back to this activity, and each callback hides the shared loader
 * first.
 */
class ShopProductsPageActivity : AppCompatActivity(), View.OnClickListener, CategoriesCallback, SearchListener, CartCallback {

    /**
     * Set by a first back press and cleared by a delayed task 2000 ms later; a second press while
     * it is set leaves the screen.
     */
    private var exitPending: Boolean = false
    /**
     * This is the server's total match count (or the loaded count once a page comes back empty).
     * Paging stops when productList reaches this size.
     */
    private var totalProducts: Int = 0
    /**
     * Sent as category_id with every page request; the value "0" skips the featured category
     * request after a product page.
     */
    private var categoryId: String = ""
    private var manufacturerId: String = ""
    private var featuredCategories: ArrayList<FeaturedCategory> = ArrayList()
    private var productList: ArrayList<Product> = ArrayList()
    /**
     * Search text from the intent, sent unchanged with every page request; empty when the screen
     * was opened without one.
     */
    private var search: String = ""
    /**
     * One-based page number; binding the last loaded product raises it by one, and a filter result
     * resets it to 1.
     */
    private var page: Int = 1
    /**
     * True from a products request until its answer, so a rebound last cell asks for no page meanwhile.
     */
    private var loadingPage: Boolean = false
    /**
     * These filter fields start empty, are sent with every page request, and are filled from
     * ProductStore.filters when the filter screen returns with RESULT_OK.
     */
    private var order: String = ""
    private var sort: String = ""
    private var priceStart: String = ""
    private var priceEnd: String = ""
    private var promotion: String = ""
    private var availability: String = ""
    /**
     * Shared progress dialog, created in onCreate before the first request because refetchProducts
     * and the cart button show it and every callback hides it.
     */
    lateinit var loader: ProgressDialog

    enum class ToggleState {
        FILLED, EMPTY
    }

    /**
     * Maps grid positions to productList, offset by one when a featured category header occupies
     * position 0; it also receives wishlist toggle results for the products it shows.
     */
    private inner class ProductGridAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), WishlistToggleListener {
        // Position 0 holds the featured category row while categories are loaded
        override fun getItemViewType(position: Int): Int {
            return if (position != 0 || featuredCategories.size == 0) 1 else 0
        }

        /**
         * Type 0 builds the header with a nested list and attaches PreDrawLayoutFix with position
         * 0, so that cell spans both columns; parent is the outer RecyclerView, which
         * PreDrawLayoutFix casts to reach its staggered layout manager.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0) {
                val cell = LayoutInflater.from(this.context).inflate(R.layout.cell_recyclerview, parent, false)
                cell.viewTreeObserver.addOnPreDrawListener(PreDrawLayoutFix(cell, viewType, parent))
                return ProductListHolder(this.context, cell)
            } else {
                val cell = LayoutInflater.from(this.context).inflate(R.layout.cell_recycleview_product, parent, false)
                return ProductViewHolder(this.context, cell)
            }
        }

        /**
         * For example, 3 featured categories and 10 products give 11 rows: the header plus ten
         * products.
         */
        override fun getItemCount(): Int {
            return if (featuredCategories.size > 0) {
                productList.size + 1
            } else {
                productList.size
            }
        }

        /**
         * position is already a productList index, because the bind code passes position - 1 when
         * the header is present; the whole grid is redrawn so the toggle shows the new state. A
         * failed result changes nothing.
         */
        override fun onWishlistResult(position: Int, status: Boolean, message: Any, success: Boolean) {
            if (success) {
                productList[position].wishlist = status
                notifyDataSetChanged()
            }
        }

        /**
         * Both branches do the same work; the first subtracts one from every index to skip the
         * header. Click handlers read productList with the position captured when the row was
         * bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    (holder as ProductListHolder).bind()
                }
                else -> {
                    // With the header present, grid position p shows productList[p - 1]; for
                    // example with 10 products, position 10 binds index 9, the last one, which is
                    // what the paging check below tests for.
                    if (featuredCategories.size > 0) {
                        (holder as ProductViewHolder).bind(productList[position - 1].manufacturer, productList[position - 1].name, productList[position - 1].subtitle, productList[position - 1].stockStatus, productList[position - 1].imageUrl, productList[position - 1].special, productList[position - 1].promotions, productList[position - 1].price, productList[position - 1].wishlist, position - 1, "")
                        holder.itemView.setOnClickListener {
                            val intent = Intent(context, ShopProductDetailPageActivity::class.java)
                            intent.putExtra("productID", productList[position - 1].productId)
                            intent.putExtra("productName", productList[position - 1].name)
                            startActivity(intent)

                        }
                        holder.addToCartButton?.setOnClickListener {
                            // The lowercased stock text is compared with a string resource, so it
                            // matches only when that resource equals the lowercased server text;
                            // such products get a non-cancelable alert instead of a cart request.
                            if (productList[position - 1].stockStatus?.lowercase(Locale.getDefault()) == resources.getString(R.string.out_of_stock)) {
                                context
                                        .alert(resources.getString(R.string.not_available_message), "") { positiveButton(android.R.string.ok) {} }
                                        .show()
                                        .setCancelable(false)
                            } else {
                                AppUtils.instance.showLoader(loader)
                                // The request body is encoded key=value pairs; the product ID also
                                // goes to the task, and onCartResult treats an empty returned ID
                                // as a plain add and any other as a reason to open that product's
                                // detail page.
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position - 1].productId, "quantity=1", "option="))
                                AddToCartTask(payload, this@ShopProductsPageActivity, productList[position - 1].productId ?: "").execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["add"])
                            }
                        }

                        holder.toggleButton?.setOnClickListener {
                            // State 0 means the product is not in the wishlist, so the request
                            // adds it with status=1 and true; any other state removes it with
                            // status=0 and false. The result reaches onWishlistResult with the
                            // list index.
                            val wishlistState = AppUtils.instance.getWishlistState(holder.toggleButton, context)
                            if (wishlistState == 0) {
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position - 1].productId, "status=1"))
                                ToggleStatusTask(payload, this, position - 1, true).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                            } else {
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position - 1].productId, "status=0"))
                                ToggleStatusTask(payload, this, position - 1, false).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                            }
                        }
                        // Request the next page once the last loaded product is bound
                        if (position == productList.size && productList.size != totalProducts && !loadingPage) {
                            // page is raised before refetchProducts so the request carries the
                            // next number; loadingPage, set there, blocks further increments until
                            // the answer arrives.
                            page += 1
                            refetchProducts()
                        }
                    } else {
                        (holder as ProductViewHolder).bind(productList[position].manufacturer, productList[position].name, productList[position].subtitle, productList[position].stockStatus, productList[position].imageUrl, productList[position].special,
                                productList[position].promotions, productList[position].price, productList[position].wishlist, position, "")
                        // Same steps as the branch above without the header offset, so the grid
                        // position is the productList index.
                        holder.itemView.setOnClickListener {
                            val intent = Intent(context, ShopProductDetailPageActivity::class.java)
                            intent.putExtra("productID", productList[position].productId)
                            intent.putExtra("productName", productList[position].name)
                            startActivity(intent)

                        }
                        holder.addToCartButton?.setOnClickListener {
                            if (productList[position].stockStatus?.lowercase(Locale.getDefault()) == resources.getString(R.string.out_of_stock)) {
                                context
                                        .alert(resources.getString(R.string.not_available_message), "") { positiveButton(android.R.string.ok) {} }
                                        .show()
                                        .setCancelable(false)
                            } else {
                                AppUtils.instance.showLoader(loader)
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position].productId, "quantity=1", "option="))
                                AddToCartTask(payload, this@ShopProductsPageActivity, productList[position].productId ?: "").execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["add"])
                            }
                        }

                        holder.toggleButton?.setOnClickListener {
                            val wishlistState = AppUtils.instance.getWishlistState(holder.toggleButton, context)
                            if (wishlistState == 0) {
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position].productId, "status=1"))
                                ToggleStatusTask(payload, this, position, true).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                            } else {
                                val payload = RequestEncoder().encode(listOf("product_id=" + productList[position].productId, "status=0"))
                                ToggleStatusTask(payload, this, position, false).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                            }
                        }
                        // Request the next page once the last loaded product is bound
                        if (position == productList.size - 1 && productList.size != totalProducts && !loadingPage) {
                            // Without the header the last product sits at productList.size - 1;
                            // for example with 10 products, position 9.
                            page += 1
                            refetchProducts()
                        }
                    }
                }
            }
        }
    }

    /**
     * Header row holder; it fills its nested list with the activity's featured categories.
     */
    private inner class ProductListHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {

        private val recyclerView = this.itemView.findViewById<RecyclerView?>(R.id.recycleViewRecycle)

        fun bind() {
            // A horizontal GridLayoutManager with a span count of 1 lays the categories out in a
            // single scrolling row; each bind sets a fresh layout manager and adapter, so the row
            // reflects the current featuredCategories.
            this.recyclerView?.layoutManager = GridLayoutManager(this.context, 1, GridLayoutManager.HORIZONTAL, false)
            this.recyclerView?.adapter = FeaturedCategoryAdapter()
        }
    }

    /**
     * Reads featuredCategories directly, so it shows whatever onFeaturedCategoriesLoaded last
     * stored.
     */
    private inner class FeaturedCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return FeaturedCategoryHolder(this@ShopProductsPageActivity, LayoutInflater.from(this@ShopProductsPageActivity).inflate(R.layout.cell_featured_category, parent, false))
        }

        override fun getItemCount(): Int {
            return featuredCategories.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FeaturedCategoryHolder).bind(featuredCategories[position].name(), featuredCategories[position].title(), position)
            // Opens another instance of this same screen for the tapped category, with an empty
            // manufacturer, so that screen runs its own paging and category lookup.
            holder.itemView.setOnClickListener {
                val intent = Intent(this@ShopProductsPageActivity, ShopProductsPageActivity::class.java)
                intent.putExtra("categoryID", featuredCategories[position].categoryId())
                intent.putExtra("manufacturerID", "")
                intent.putExtra("totalCount", featuredCategories[position].totalCount())
                intent.putExtra("title", featuredCategories[position].title())
                startActivity(intent)
            }
        }
    }

    /**
     * Sends one products request for the current page with every filter, empty ones included, such
     * as "search="; the answer arrives in onProductsLoaded, which clears loadingPage.
     */
    private fun refetchProducts() {
        AppUtils.instance.showLoader(loader)
        // Set before the task starts, so a bind that happens while it runs cannot request the same
        // page again.
        loadingPage = true
        val payload = RequestEncoder().encode(listOf("category_id=" + this.categoryId, "page=" + this.page, "order=" + this.order, "sort=" + this.sort, "search=" + this.search, "manufacturer_id=" + this.manufacturerId, "filter_price_start=" + this.priceStart, "filter_price_end=" + this.priceEnd, "filter_promotion_id=" + this.promotion, "filter_availability=" + this.availability))
        SearchFetchTask(payload, this).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["products"])
    }

    /**
     * The right toolbar button gets the cart icon here and opens the cart in onClick; the left one
     * leaves the screen directly.
     */
    private fun setupClickListeners() {
        this.findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        this.findViewById<ImageButton>(R.id.toolbar_default_right_button).setOnClickListener(this)
        this.findViewById<ImageButton>(R.id.toolbar_default_right_button).setImageResource(R.drawable.ic_cart)
        this.findViewById<Button>(R.id.filterButton).setOnClickListener(this)
    }

    /**
     * When success is true, products must be non-null and productTotal numeric text, since the
     * list is unwrapped with !! and the total parsed with toInt.
     */
    override fun onProductsLoaded(products: ArrayList<Product>?, productTotal: String, message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(this.loader)
        loadingPage = false
        if (success) {
            // Pages are appended, so productList holds every page loaded since the last reset.
            this.productList.addAll(products!!)
            this.totalProducts = productTotal.toInt()
            // An empty page ends the list even while the reported total is another number.
            if (products.isEmpty()) this.totalProducts = this.productList.size
            this.findViewById<TextView>(R.id.productTotalLabel).text = "$productTotal items found"
            // When the accumulated list holds exactly one product, for example a search with a
            // single match, the detail page opens directly while this screen stays behind it.
            if (this.productList.size == 1) {
                val intent = Intent(this, ShopProductDetailPageActivity::class.java)
                intent.putExtra("productID", this.productList[0].productId)
                intent.putExtra("productName", this.productList[0].name)
                startActivity(intent)
            }
            // An empty categoryId also differs from "0" and so triggers the category request; that
            // request runs after every successful page, not only the first.
            if (this.categoryId != "0") {
                AppUtils.instance.showLoader(loader)
                val payload = RequestEncoder().encode(listOf("category_id=" + this.categoryId))
                CategoriesFetchTask(payload, this).execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["categories"])
            } else {
                this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).adapter?.notifyDataSetChanged()
            }
            // The empty label shows only when no product has loaded at all.
            if (this.productList.isEmpty()) {
                this.findViewById<TextView>(R.id.emptyProducts).visibility = View.VISIBLE
            } else {
                this.findViewById<TextView>(R.id.emptyProducts).visibility = View.GONE
            }
            this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).adapter?.notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing)
        }
    }

    /**
     * A non-empty list turns position 0 into the header row and shifts every product one position
     * down; refreshing the grid applies that shift.
     */
    override fun onFeaturedCategoriesLoaded(featuredCategories: ArrayList<FeaturedCategory>?, message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(this.loader)
        if (success) {
            this.featuredCategories = featuredCategories!!
            this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).adapter?.notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing)
        }
    }

    /**
     * An empty productID shows the added-to-cart alert; any other ID opens that product's detail
     * page.
     */
    override fun onCartResult(productID: String, message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(this.loader)
        if (success) {
            if (productID == "") {
                AppUtils.instance.showAlert(this, resources.getString(R.string.added_to_cart_alert), ContextCompat.getDrawable(this, R.drawable.ic_cart)!!)
            } else {
                val intent = Intent(this, ShopProductDetailPageActivity::class.java)
                intent.putExtra("productID", productID)
                startActivity(intent)
            }
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one onClick uses for the filter screen; a cancelled filter screen
        // leaves the grid as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // productList is replaced and page reset to 1 before the reload, while search and
            // categoryId stay; missing filter keys become empty strings. The grid refreshes when
            // onProductsLoaded calls notifyDataSetChanged.
            this.productList = ArrayList()
            this.page = 1
            this.order = ProductStore.filters["filter_sort_order"] as String? ?: ""
            this.sort = ProductStore.filters["filter_sort_type"] as String? ?: ""
            this.manufacturerId = ProductStore.filters["selectedManufacturerID"] as String? ?: ""
            this.priceStart = ProductStore.filters["filter_price_start"] as String? ?: ""
            this.priceEnd = ProductStore.filters["filter_price_end"] as String? ?: ""
            this.promotion = ProductStore.filters["filter_promotion_id"] as String? ?: ""
            this.availability = ProductStore.filters["filter_availability_id"] as String? ?: ""
            refetchProducts()
        }
    }

    override fun onBackPressed() {
        // The first press scrolls to the top and arms exitPending; only a second press within 2000
        // ms runs the normal back handling with the slide-out animation.
        if (exitPending) {
            super.onBackPressed()
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        } else {
            exitPending = true
            this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).scrollToPosition(0)
            // Handler() binds to the current thread's looper, so the reset runs on the main
            // thread.
            Handler().postDelayed({ exitPending = false }, 2000L)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.toolbar_default_left_button -> {
                // The toolbar back button calls super.onBackPressed directly and skips the
                // double-press check.
                super.onBackPressed()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            R.id.toolbar_default_right_button -> {
                AppUtils.instance.openCart(this)
            }
            R.id.filterButton -> {
                startActivityForResult(Intent(this, ShopFilterPageActivity::class.java), 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_products_page)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        // loader must exist before refetchProducts below, which shows it.
        this.loader = indeterminateProgressDialog(resources.getString(R.string.loading_title), "")
        if (this.intent.getStringExtra("title") != null) {
            // Only the exact uppercase "&AMP;" is turned back into "&" before formatting.
            this.findViewById<TextView>(R.id.toolbar_default_title).text = AppUtils.instance.formatText((this.intent.getStringExtra("title") ?: "").replace("&AMP;", "&"))
        }
        this.setupClickListeners()
        this.findViewById<TextView>(R.id.emptyProducts).visibility = View.GONE
        // The search extra is removed after it is read, so later reads of this intent find no
        // search.
        if (this.intent.getStringExtra("search") != null) {
            this.search = intent.getStringExtra("search")
            this.intent.removeExtra("search")
        } else {
            this.search = ""
        }
        this.categoryId = this.intent.getStringExtra("categoryID") ?: ""
        this.manufacturerId = this.intent.getStringExtra("manufacturerID") ?: ""
        // The request starts before the adapter and layout manager are set; the adapter reads
        // productList only when it binds rows.
        this.refetchProducts()
        this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).adapter = ProductGridAdapter(this)
        // Two vertical columns; the header row spans both through PreDrawLayoutFix.
        val gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        this.findViewById<RecyclerView>(R.id.shopProductRecycleListView).layoutManager = gridLayoutManager
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the shared dialog to hideLoader as the screen goes away, as each callback does.
        AppUtils.instance.hideLoader(this.loader)
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen under the fixed name ShopProductsPage each time it comes to the
        // foreground.
        AppUtils.instance.trackScreen(this, "ShopProductsPage")
    }
}

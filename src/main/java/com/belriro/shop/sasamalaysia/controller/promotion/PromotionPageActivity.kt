package com.belriro.shop.sasamalaysia.controller.promotion

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.ProductViewHolder
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity
import com.belriro.shop.sasamalaysia.api.shop.product.SearchFetchTask
import com.belriro.shop.sasamalaysia.api.shop.product.SearchListener
import com.belriro.shop.sasamalaysia.network.api.cart.AddToCartTask
import com.belriro.shop.sasamalaysia.network.api.cart.CartCallback
import com.belriro.shop.sasamalaysia.network.api.wishlist.WishlistToggleListener
import com.belriro.shop.sasamalaysia.network.api.wishlist.ToggleStatusTask
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import org.jetbrains.anko.progressDialog
import java.util.Locale

class PromotionPageActivity : AppCompatActivity(), View.OnClickListener, SearchListener, CartCallback {

    private var totalProducts = 0
    lateinit var loader: ProgressDialog
    private var viewCache: HashMap<Int, View>? = null
    private var products: ArrayList<ProductStore.Product> = arrayListOf()
    private var page = 1
    private var promotionId = ""
    private var manufacturerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_promotion_page)
        loader = progressDialog(message = resources.getString(R.string.loading_title), title = "")
        // Anko's progressDialog shows the dialog as soon as it is created, so it is dismissed at
        // once and stays hidden until loadProducts shows it.
        AppUtils.instance.hideLoader(loader)

        manufacturerId = intent.getStringExtra("MANUFACTURER_ID") ?: ""
        promotionId = intent.getStringExtra("PROMOTION_ID") ?: ""

        setupToolbar()

        // With neither a manufacturer nor a promotion id, a non-cancelable alert is shown and OK
        // leaves the screen. Setup and loading still continue below.
        if (manufacturerId == "" && promotionId == "") {
            val message = resources.getString(R.string.shop_promotion_not_found_text)

            val dialog =
                alert(message = message, title = "") {
                    okButton {
                        onBackPressed()
                    }
                }.show()

            dialog.setCancelable(false)
        }

        // Set up RecyclerView
        (findCachedView(R.id.shopPromotionRecyclerView) as androidx.recyclerview.widget.RecyclerView).adapter =
            ProductAdapter(this)
        // Products are laid out in a two-column vertical staggered grid.
        val layoutManager =
            StaggeredGridLayoutManager(
                2,
                androidx.recyclerview.widget.RecyclerView.VERTICAL
            )

        (findCachedView(R.id.shopPromotionRecyclerView) as androidx.recyclerview.widget.RecyclerView).layoutManager =
            layoutManager

        // Start loading products
        loadProducts()
    }

    private fun loadProducts() {
        AppUtils.instance.showLoader(loader)

        // Order, sort and search are sent empty. The page number advances in onBindViewHolder and the
        // filter ids come from the launching intent.
        val params = listOf(
            "filter_promotion_id=$promotionId",
            "page=$page",
            "order=",
            "sort=",
            "search=",
            "manufacturer_id=$manufacturerId"
        )

        val requestEncoder = RequestEncoder()
        val request = requestEncoder.encode(params)
        val searchTask = SearchFetchTask(request, this@PromotionPageActivity)

        val requestUrl =
            "https://shop.retailer.example/index.php?route=app/${AppConfig.settings.routes["products"]}"
        searchTask.execute(requestUrl)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.toolbar_default_right_button -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.instance.hideLoader(loader)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loader is dismissed on destroy so the dialog does not outlive the activity's window.
        AppUtils.instance.hideLoader(loader)
    }

    private fun setupToolbar() {
        val backButton = findCachedView(R.id.toolbar_default_left_button) as ImageButton
        backButton.visibility = View.GONE
        val closeButton = findCachedView(R.id.toolbar_default_right_button) as ImageButton
        closeButton.setOnClickListener(this)
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)

        val titleView = findCachedView(R.id.toolbar_default_title) as TextView
        // The title uses the manufacturer name whenever a manufacturer id was given, and the
        // promotion name otherwise. A missing extra gives an empty title.
        val promotionName = if (manufacturerId == "") {
            intent.getStringExtra("PROMOTION_NAME")
        } else {
            intent.getStringExtra("MANUFACTURER_NAME")
        }
        titleView.text = promotionName ?: ""
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // Each view id is looked up with findViewById once and then served from viewCache.
        return viewCache!![id] ?: this.findViewById<View>(id).also { viewCache!![id] = it }
    }

    inner class ProductAdapter(val context: Context) :
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(),
        WishlistToggleListener {

        override fun getItemCount(): Int {
            return products.size
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            // Read the product's fields, using defaults for missing values
            val product = products[position]
            val productBrand = product.manufacturer ?: ""
            val productName = product.name ?: ""
            val subtitle = product.subtitle ?: ""
            val productInStockStatus = product.stockStatus ?: ""
            val productThumbnailURL = product.imageUrl ?: ""
            val specialPrice = product.special ?: ""
            val promotions = product.promotions ?: arrayListOf()
            // A missing price is shown as "0" rather than left blank.
            val salesPrice = product.price ?: "0"
            val wishlisted = product.wishlist ?: false

            // Cast the holder to the ProductViewHolder class
            val productViewHolder = holder as ProductViewHolder

            // Bind the created variables to the Product View Holder
            productViewHolder.bind(
                productBrand,
                productName,
                subtitle,
                productInStockStatus,
                productThumbnailURL,
                specialPrice,
                promotions,
                salesPrice,
                wishlisted,
                position,
                promotionId
            )

            // Add functionality for when the cell is touched (not the buttons)
            holder.itemView.setOnClickListener {
                val detailIntent =
                    Intent(context, ShopProductDetailPageActivity::class.java)
                // The detail page gets the product id and name, each as an empty string when
                // missing.
                detailIntent.putExtra("productID", product.productId ?: "")
                detailIntent.putExtra("productName", product.name ?: "")
                startActivity(detailIntent)
            }

            // Add functionality for the add to cart button
            val addToCartButton = productViewHolder.addToCartButton
            if (addToCartButton != null) {
                addToCartButton.setOnClickListener {
                    // check if the product's stock status matches the out of stock text
                    val stockStatus = product.stockStatus?.lowercase(Locale.getDefault())
                    // The stock status is lowercased before comparing, so the out_of_stock string
                    // must itself be lowercase to match.
                    val outOfStock = stockStatus == resources.getString(R.string.out_of_stock)
                    if (outOfStock) {
                        val message = resources.getString(R.string.not_available_message)
                        val dialog =
                            context.alert(message = message, title = "") {
                                okButton {}
                            }.show()
                        dialog.setCancelable(false)
                    } else {
                        AppUtils.instance.showLoader(loader)
                        // The add-to-cart button always adds one unit with no option.
                        val params = listOf("product_id=${product.productId}", "quantity=1", "option=")
                        val requestEncoder = RequestEncoder()
                        val request = requestEncoder.encode(params)
                        // The product id goes to the task as well as into the request; onCartResult
                        // gets as productID the id the server answers with.
                        val addToCartTask = AddToCartTask(
                            request,
                            this@PromotionPageActivity,
                            product.productId ?: ""
                        )

                        val requestURL =
                            "https://shop.retailer.example/index.php?route=app/${AppConfig.settings.routes["add"]}"
                        addToCartTask.execute(requestURL)
                    }
                }
            }


            // Add functionality for toggle switch button
            val toggleButton = productViewHolder.toggleButton
            if (toggleButton != null) {
                toggleButton.setOnClickListener {
                    val toggleState = AppUtils.instance.getWishlistState(toggleButton, context)

                    // A toggle state of 0 sends status=1 and any other state sends status=0. The
                    // bound position is handed to the task so onWishlistResult can update the same
                    // item.
                    if (toggleState == 0) {

                        // Not toggled yet: switch the status on
                        val params = listOf("product_id=${product.productId}", "status=1")
                        val requestEncoder = RequestEncoder()
                        val request = requestEncoder.encode(params)
                        val toggleTask =
                            ToggleStatusTask(request, this@ProductAdapter, position, true)

                        val requestURL =
                            "https://shop.retailer.example/index.php?route=app/${AppConfig.settings.routes["toggle"]}"
                        toggleTask.execute(requestURL)
                    } else {

                        // Already toggled: switch the status off
                        val params = listOf("product_id=${product.productId}", "status=0")
                        val requestEncoder = RequestEncoder()
                        val request = requestEncoder.encode(params)
                        val toggleTask =
                            ToggleStatusTask(request, this@ProductAdapter, position, false)

                        val requestURL =
                            "https://shop.retailer.example/index.php?route=app/${AppConfig.settings.routes["toggle"]}"
                        toggleTask.execute(requestURL)
                    }
                }
            }

            // Load the next page when the last loaded item is bound
            if (position == products.size - 1 && products.size != totalProducts) {
                // The next page is requested whenever the last loaded item is bound and fewer
                // items are held than the server-reported total (an empty page ends it). With an
                // empty list no position is ever bound, so no further page is requested.
                page++

                loadProducts()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            // Create the product card view and return it as a product view holder
            val view = LayoutInflater.from(context)
                .inflate(R.layout.cell_recycleview_product, parent, false)

            return ProductViewHolder(context, view)
        }

        override fun onWishlistResult(position: Int, wishlisted: Boolean, message: Any, success: Boolean) {
            AppUtils.instance.hideLoader(loader)

            if (success) {
                // On success the model flag changes and the item is redrawn. On failure the item keeps
                // its previous flag.
                products[position].wishlist = wishlisted
                notifyItemChanged(position)
            }
        }
    }

    override fun onCartResult(productID: String, message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)

        if (success) {
            // An empty productID shows the added-to-cart dialog. Any other id opens that product's
            // detail page instead.
            if (productID == "") {
                val msg = resources.getString(R.string.added_to_cart_alert)
                val icon = ContextCompat.getDrawable(this, R.drawable.ic_cart)!!
                AppUtils.instance.showAlert(this, msg, icon)
            } else {
                val detailIntent =
                    Intent(this, ShopProductDetailPageActivity::class.java)
                detailIntent.putExtra("productID", productID)
                startActivity(detailIntent)
            }
        } else {
            // isFinishing is passed along with the error message so showError knows whether the
            // activity is finishing.
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }

    override fun onProductsLoaded(
        products: ArrayList<ProductStore.Product>?,
        productTotal: String,
        message: Any,
        success: Boolean
    ) {
        AppUtils.instance.hideLoader(loader)

        if (success) {
            // Each page is appended to the items already held, so the list grows across pages. On
            // success the products list must be non-null, because the !! throws otherwise.
            this.products.addAll(products!!)
            // productTotal must be numeric text, since toInt() throws on anything else. This total
            // is what stops paging in onBindViewHolder.
            this.totalProducts = productTotal.toInt()
            // An empty page ends the list even while the reported total is another number.
            if (products.isEmpty()) this.totalProducts = this.products.size

            val emptyProducts = findCachedView(R.id.emptyProducts) as TextView
            // The empty message depends on all products loaded so far, not just the latest page.
            emptyProducts.visibility = if (this.products.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            (findCachedView(R.id.shopPromotionRecyclerView) as androidx.recyclerview.widget.RecyclerView)?.adapter?.notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }
}

/*
 * Shows the signed-in user's wishlist in a two-column staggered grid and, when that list is empty,
 * swaps in a vertical list holding an empty-state title and a section of newest products fetched
 * separately. Each request is an async task that reports back through a listener method: the
 * activity receives the wishlist, delete, cart and latest-products results, and NewArrivalsAdapter
 * receives wishlist-toggle results. The adapters read wishlistProducts, newArrivalProducts and
 * newArrivalsTitle at bind time, and the callbacks replace or shrink those fields and then notify
 * the adapters. One progress dialog is shared: every request except the new-arrivals wishlist
 * toggle shows it first, and every callback hides it.
 */
package com.belriro.shop.sasamalaysia.controller.account.wishlist

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.EmptyTitleHolder
import com.belriro.shop.sasamalaysia.constants.NewArrivalHolder
import com.belriro.shop.sasamalaysia.constants.NewArrivalsSectionHolder
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.network.api.cart.AddToCartTask
import com.belriro.shop.sasamalaysia.network.api.cart.CartCallback
import com.belriro.shop.sasamalaysia.network.api.product.LatestProductsListener
import com.belriro.shop.sasamalaysia.network.api.product.LatestProductsTask
import com.belriro.shop.sasamalaysia.network.api.wishlist.WishlistToggleListener
import com.belriro.shop.sasamalaysia.network.api.wishlist.ToggleStatusTask
import com.belriro.shop.sasamalaysia.network.task.wishlist.WishlistLoadTask
import com.belriro.shop.sasamalaysia.network.task.wishlist.WishlistRemoveListener
import com.belriro.shop.sasamalaysia.network.task.wishlist.WishlistListener
import com.belriro.shop.sasamalaysia.network.task.wishlist.WishlistRemoveTask

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

import java.util.ArrayList
import java.util.Locale

/**
 * Acts as the listener for the wishlist, delete, cart and latest-products tasks, so each task
 * created below is passed this activity and calls back into it.
 */
class AccountWishListPageActivity :
    AppCompatActivity(), View.OnClickListener, WishlistListener,
    WishlistRemoveListener, CartCallback, LatestProductsListener {
    /**
     * Assigned in onCreate before the first request, handed to the inner adapters through
     * getLoader, and hidden again in onDestroy.
     */
    lateinit var loadingDialog: ProgressDialog
    /**
     * The whole list is replaced by onWishlistLoaded and shrunk one row at a time by
     * removeWishlistProduct; WishListAdapter indexes it by adapter position.
     */
    private var wishlistProducts = arrayListOf<ProductStore.Product>()
    /**
     * Replaced by onLatestProductsLoaded, where a null result becomes an empty list;
     * NewArrivalsAdapter reads it by position.
     */
    private var newArrivalProducts = arrayListOf<ProductStore.Product>()
    /**
     * This default title stays until onLatestProductsLoaded supplies the server's title.
     */
    private var newArrivalsTitle = "New Arrivals"

    // The layout's views, named by their ids as the lines below use them.
    private val toolbar_default_title get() = findViewById<TextView>(R.id.toolbar_default_title)
    /**
     * These getters call findViewById on every access, so each use looks the view up again.
     */
    private val wishlistRecycleView get() = findViewById<RecyclerView>(R.id.wishlistRecycleView)
    private val wishlistEmptyRecycleView get() = findViewById<RecyclerView>(R.id.wishlistEmptyRecycleView)
    private val toolbar_default_left_button get() = findViewById<ImageButton>(R.id.toolbar_default_left_button)
    private val toolbar_default_right_button get() = findViewById<TextView>(R.id.toolbar_default_right_button)
    private val emptyWishlist get() = findViewById<View>(R.id.emptyWishlist)

    /**
     * Only the toolbar's left button is registered with this listener, in setupToolbar; clicks
     * from any other view are ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.toolbar_default_left_button) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_wishlist)

        // The slide-in animation here is mirrored by the slide-out in onBackPressed.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        // The dialog must exist before loadWishlist runs, because that call shows it straight
        // away; its message is left empty and only the title is set.
        loadingDialog = indeterminateProgressDialog(
            resources.getString(R.string.loading_title),
            ""
        )
        toolbar_default_title.text = resources.getString(R.string.wishlist_title)

        setupToolbar()
        // The wishlist is requested up front; when it is empty, the new-arrivals section is loaded.
        loadWishlist()


        // Wishlist cells are laid out two per row, top to bottom.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        wishlistRecycleView.layoutManager = staggeredGridLayoutManager
        wishlistRecycleView.adapter = WishListAdapter(this)

        // This list holds the two fixed rows that SectionAdapter supplies for the empty state.
        wishlistEmptyRecycleView.layoutManager = LinearLayoutManager(this)
        wishlistEmptyRecycleView.adapter = SectionAdapter(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the activity begins finishing, so the reverse slide replaces the default exit
        // animation.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    /**
     * Lets the inner adapters' click handlers show the same dialog that the activity's callbacks
     * hide.
     */
    fun getLoader(): ProgressDialog {
        return loadingDialog
    }

    private fun setupToolbar() {
        toolbar_default_left_button.setOnClickListener(this)

        // The right toolbar button has no role on this page, so it is both hidden and disabled.
        toolbar_default_right_button.visibility = View.GONE
        toolbar_default_right_button.isEnabled = false
    }

    private fun loadWishlist() {
        // The loader is hidden again in onWishlistLoaded, whether the call succeeds or fails.
        AppUtils.instance.showLoader(loadingDialog)

        // The wishlist request sends an empty parameter list; the result is delivered to
        // onWishlistLoaded.
        val postBody = RequestEncoder().encode(arrayListOf())
        WishlistLoadTask(postBody, this).execute("https://store.example/index.php?route=app/" + AppConfig.settings.actionRoutes()["products"])
    }

    /**
     * On success the result is asserted non-null and becomes the new list, then the grid or the
     * empty-state list is made visible depending on its size. On failure the error is shown and
     * visibility is left as it was.
     */
    override fun onWishlistLoaded(result: ArrayList<ProductStore.Product>?, response: Any, isSuccess: Boolean) {
        AppUtils.instance.hideLoader(loadingDialog)
        if (isSuccess) {
            wishlistProducts = result!!
            wishlistRecycleView.adapter?.notifyDataSetChanged()

            if (wishlistProducts.isEmpty()) {
                // When no items come back, the newest products are requested for the empty-state
                // section; that call shows the dialog again and onLatestProductsLoaded hides it.
                loadLatestProducts()

                wishlistRecycleView.visibility = View.GONE
                wishlistEmptyRecycleView.visibility = View.VISIBLE
            } else {
                wishlistRecycleView.visibility = View.VISIBLE
                wishlistEmptyRecycleView.visibility = View.GONE
            }

            // The emptyWishlist view is hidden after any successful load, whichever list ends up
            // visible.
            emptyWishlist.visibility = View.GONE
        } else {
            AppUtils.instance.showError(response, this, isFinishing)
        }
    }

    /**
     * Sends the session token and latest=1; the result returns to onLatestProductsLoaded, which
     * fills the new-arrivals section.
     */
    private fun loadLatestProducts() {
        AppUtils.instance.showLoader(loadingDialog)

        val paramsList: ArrayList<String> = arrayListOf()
        paramsList.add("token=" + UserSession.token)
        paramsList.add("latest=1")
        val postBody = RequestEncoder().encode(paramsList)
        LatestProductsTask(postBody, this).execute("https://store.example/index.php?route=app/" + AppConfig.settings.routes["viewed"])
    }

    /**
     * position is the one the delete button passed to WishlistRemoveTask. A successful call whose
     * result is the string "failed" shows an alert; "success" removes the row if the list is not
     * already empty; any other result value does nothing.
     */
    override fun onDeleteResult(position: Int, result: Any, isSuccess: Boolean) {
        AppUtils.instance.hideLoader(loadingDialog)
        if (isSuccess) {
            if (result == "failed") {
                val failedMessage = resources.getString(R.string.error_occurred_text)
                alert(failedMessage, "") {
                    positiveButton(android.R.string.ok) { }
                }.show()
            } else if (result == "success" && wishlistProducts.size != 0) {
                removeWishlistProduct(position)
            }
        } else {
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }

    /**
     * notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the rows from
     * that position on, so their click handlers capture their new positions. For example, deleting
     * position 1 of 3 leaves size 2 and calls notifyItemRangeChanged(1, 2).
     */
    private fun removeWishlistProduct(position: Int) {
        wishlistProducts.removeAt(position)

        wishlistRecycleView.adapter?.notifyItemRemoved(position)
        wishlistRecycleView.adapter?.notifyItemRangeChanged(position, wishlistProducts.size)

        // Removing the last item switches to the empty-state list and fetches the newest products
        // to fill it.
        if (wishlistProducts.size == 0) {
            wishlistRecycleView.visibility = View.GONE
            wishlistEmptyRecycleView.visibility = View.VISIBLE

            loadLatestProducts()
        }
    }

    /**
     * On success an empty productID shows the added-to-cart alert, while any other id opens the
     * product detail page for that id.
     */
    override fun onCartResult(productID: String, result: Any, isSuccess: Boolean) {
        AppUtils.instance.hideLoader(loadingDialog)
        if (isSuccess) {
            if (productID == "") {
                val addedToCartMessage = resources.getString(R.string.added_to_cart_alert)
                val addedToCartImage = ContextCompat.getDrawable(this, R.drawable.ic_cart)

                AppUtils
                    .instance
                    .showAlert(
                        this,
                        addedToCartMessage,
                        addedToCartImage!!
                    )
            } else {
                val productIntent = Intent(this, ShopProductDetailPageActivity::class.java)
                productIntent.putExtra("productID", productID)
                startActivity(productIntent)
            }
        } else {
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }

    /**
     * Binds wishlistProducts into cells; every click handler below captures the position given to
     * onBindViewHolder, which is why removals trigger the range rebind.
     */
    @SuppressLint("ResourceType")
    inner class WishListAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return wishlistProducts.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val productHolder = holder as WishListProductHolder
            val product = wishlistProducts[position]

            // An empty promotion is passed, and bind hides and clears the promotion area in every
            // case.
            productHolder
                .bind(
                    product.imageUrl,
                    product.stockStatus,
                    product.manufacturer,
                    product.name,
                    product.price,
                    product.special,
                    product.rating,
                    "",
                    position
                )
            // Sends status=0 for this product and hands the position to the task, which returns it
            // to onDeleteResult so the correct row is removed.
            productHolder.deleteButton?.setOnClickListener {
                AppUtils.instance.showLoader(getLoader())

                val paramsList = arrayListOf<String>()
                paramsList.add("product_id=" + wishlistProducts[position].productId)
                paramsList.add("status=0")
                val postBody = RequestEncoder().encode(paramsList)
                WishlistRemoveTask(
                    postBody,
                    this@AccountWishListPageActivity,
                    position
                )
                    .execute("https://store.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
            }
            productHolder.cartButton?.setOnClickListener {
                // stockStatus is asserted non-null and lowercased with the default locale, then
                // compared exactly with the out_of_stock string, so a match requires that resource
                // to be lowercase as well.
                val availability = wishlistProducts[position].stockStatus!!.lowercase(Locale.getDefault())
                val isOutOfStock = availability == resources.getString(R.string.out_of_stock)
                if (isOutOfStock) {
                    val notAvailableMessage = resources.getString(R.string.not_available_message)
                    val dialog = context.alert(notAvailableMessage, "") {
                        positiveButton(android.R.string.ok) { }
                    }.show()
                    // With cancelable set to false, the back key and outside taps do not close the
                    // alert; only its OK button does.
                    dialog.setCancelable(false)
                } else {
                    AppUtils.instance.showLoader(getLoader())

                    val paramsList = arrayListOf<String>()
                    paramsList.add("product_id=" + wishlistProducts[position].productId)
                    // Adds a single unit with an empty option value; the result goes to
                    // onCartResult.
                    paramsList.add("quantity=1")
                    paramsList.add("option=")
                    val postBody = RequestEncoder().encode(paramsList)
                    AddToCartTask(
                        postBody,
                        this@AccountWishListPageActivity,
                        wishlistProducts[position].productId ?: ""
                    )
                        .execute("https://store.example/index.php?route=app/" + AppConfig.settings.cartRoutes()["add"])
                }
            }
            // Opens the detail page; the productName extra is filled from the product's
            // manufacturer field.
            holder.itemView.setOnClickListener {
                var productIntent = Intent(context, ShopProductDetailPageActivity::class.java)
                productIntent.putExtra("productID", wishlistProducts[position].productId)
                productIntent.putExtra("productName", wishlistProducts[position].manufacturer)
                startActivity(productIntent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the cell itself.
            val inflatedView = LayoutInflater.from(context).inflate(R.layout.cell_wishlist_product, parent, false)
            return WishListProductHolder(context, inflatedView)
        }
    }

    @SuppressLint("ResourceType")
    private inner class WishListProductHolder(private val context: Context, v: View): RecyclerView.ViewHolder(v) {
        private val productImage: ImageView?
        private val availabilityLabel: TextView?
        private val productLabel: TextView?
        private val brandLabel: TextView?
        private val priceLabel: TextView?
        private val discountLabel: TextView?
        private val ratingLayout: LinearLayout?
        private val ratingStar: ImageView?
        private val ratingStar1: ImageView?
        private val ratingStar2: ImageView?
        private val ratingStar3: ImageView?
        private val ratingStar4: ImageView?
        private val promotionLayout: LinearLayout?
        val cartButton: Button?
        val deleteButton: ImageButton?

        init {
            productImage = v.findViewById(R.id.wishlistProductImage)
            availabilityLabel = v.findViewById(R.id.wishlistAvailabilityLabel)
            productLabel = v.findViewById(R.id.wishlistProductLabel)
            brandLabel = v.findViewById(R.id.wishlistBrandLabel)
            priceLabel = v.findViewById(R.id.wishlistPriceLabel)
            discountLabel = v.findViewById(R.id.wishlistDiscountLabel)
            ratingLayout = v.findViewById(R.id.wishlistRatingLayout)
            ratingStar = v.findViewById(R.id.wishlistRatingStar)
            ratingStar1 = v.findViewById(R.id.wishlistRatingStar1)
            ratingStar2 = v.findViewById(R.id.wishlistRatingStar2)
            ratingStar3 = v.findViewById(R.id.wishlistRatingStar3)
            ratingStar4 = v.findViewById(R.id.wishlistRatingStar4)
            promotionLayout = v.findViewById(R.id.promotionViewWishlist)
            cartButton = v.findViewById(R.id.wishlistCartButton)
            deleteButton = v.findViewById(R.id.wishlistDeleteButton)
        }

        /**
         * For each text field, the literal string "null" is shown as blank; any other value,
         * Kotlin null included, is set as it is.
         */
        @SuppressLint("SetTextI18n")
        fun bind(
            productImageUrl: String?,
            availability: String?,
            brand: String?,
            productName: String?,
            price: String?,
            discount: String?,
            rating: String?,
            promotion: String?,
            position: Int) {
            // The rating row is always made visible, even when no rating is set below.
            ratingLayout?.visibility = View.VISIBLE

            when(availability) {
                "null" -> availabilityLabel?.text = ""
                else -> availabilityLabel?.text = availability
            }
            when(productName) {
                "null" -> productLabel?.text = ""
                else -> productLabel?.text = productName
            }
            when(brand) {
                "null" -> brandLabel?.text = ""
                else -> brandLabel?.text = brand
            }
            when(price) {
                "null" -> priceLabel?.text = ""
                else -> priceLabel?.text = price
            }
            when(discount) {
                "null" -> discountLabel?.text = ""
                else -> discountLabel?.text = discount
            }
            // An empty rating leaves the stars from the cell's previous binding; any other value
            // is parsed as a Double, so "3.5" becomes 3.5.
            if (rating != "") {
                setRatingStars(rating!!.toDouble())
            }
            // An empty URL skips loading, so the image view keeps whatever it last showed.
            when(productImageUrl) {
                "" -> { }
                else -> {
                    Glide.with(context)
                        .load(productImageUrl)
                        .into(productImage!!)
                }
            }
            // Runs after the first discount pass: "" or "false" clears the label, and any other
            // value such as "10.00" stays with strike-through. Assigning paintFlags replaces all
            // other flags on that label.
            when(discount) {
                "", "false" -> discountLabel?.text = ""
                else -> {
                    discountLabel?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
            }

            // The promotion area is hidden and emptied on every bind, so a recycled cell never
            // shows leftover promotion views.
            promotionLayout?.visibility = View.INVISIBLE
            promotionLayout?.removeAllViews()
        }

        /**
         * Star n (ratingStar is the first, ratingStar4 the fifth) gets the drawable for threshold
         * n. For example, rating 3.5 gives calls with (1.0, 3.5) through (5.0, 3.5).
         */
        fun setRatingStars(rating: Double) {
            if (ratingStar != null) ratingStar?.setImageDrawable(AppUtils.instance.getRatingStar(context, 1.0, rating))
            if (ratingStar1 != null) ratingStar1?.setImageDrawable(AppUtils.instance.getRatingStar(context, 2.0, rating))
            if (ratingStar2 != null) ratingStar2?.setImageDrawable(AppUtils.instance.getRatingStar(context, 3.0, rating))
            if (ratingStar3 != null) ratingStar3?.setImageDrawable(AppUtils.instance.getRatingStar(context, 4.0, rating))
            if (ratingStar4 != null) ratingStar4?.setImageDrawable(AppUtils.instance.getRatingStar(context, 5.0, rating))
        }
    }

    /**
     * Always has exactly two rows: the empty-wishlist title at position 0 and the new-arrivals
     * section at position 1.
     */
    inner class SectionAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(holder.itemViewType) {
                0 -> {
                    val sectionHolder = holder as EmptyTitleHolder
                    sectionHolder.bind(resources.getString(R.string.empty_wishlist))
                }
                1 -> {
                    val sectionHolder = holder as NewArrivalsSectionHolder
                    val title = newArrivalsTitle
                    // A fresh NewArrivalsAdapter is built on each bind, so the
                    // notifyDataSetChanged in onLatestProductsLoaded makes this row pick up the
                    // new title and product list.
                    sectionHolder.bind(title, NewArrivalsAdapter(context))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType) {
                0 -> {
                    val inflatedView = LayoutInflater.from(context).inflate(R.layout.cell_reusable_empty_title, parent, false)
                    EmptyTitleHolder(context, inflatedView)
                }
                else -> {
                    val inflatedView = LayoutInflater.from(context).inflate(R.layout.cell_reusable_new_arrivals, parent, false)
                    NewArrivalsSectionHolder(context, inflatedView)
                }
            }
        }

        /**
         * Position 0 maps to type 0 and every other position to type 1, matching the two branches
         * of onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when(position) {
                0 -> 0
                else -> 1
            }
        }
    }

    /**
     * Lists newArrivalProducts and, as the wishlist-toggle listener, receives the toggle results
     * itself instead of the activity.
     */
    inner class NewArrivalsAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(), WishlistToggleListener {
        override fun getItemCount(): Int {
            return newArrivalProducts.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = newArrivalProducts[position]
            val productHolder = holder as NewArrivalHolder

            // Null product fields are replaced with "", false or an empty list before binding.
            productHolder
                .bind(
                    product.imageUrl ?: "",
                    product.name  ?: "",
                    product.manufacturer  ?: "",
                    product.stockStatus  ?: "",
                    product.price  ?: "",
                    product.special  ?: "",
                    product.rating  ?: "",
                    product.wishlist ?: false,
                    product.promotions ?: arrayListOf()
                )
            // The handler captures this product object rather than looking it up again by position
            // when clicked.
            holder.itemView.setOnClickListener {
                val productIntent = Intent(getContext(), ShopProductDetailPageActivity::class.java)
                productIntent.putExtra("productName", product.manufacturer)
                productIntent.putExtra("productID", product.productId)
                startActivity(productIntent)
            }
            productHolder.cartButton?.setOnClickListener {
                val availability = product.stockStatus!!.lowercase(Locale.getDefault())
                val isOutOfStock = availability == resources.getString(R.string.out_of_stock)
                if (isOutOfStock) {
                    val notAvailableMessage = resources.getString(R.string.not_available_message)
                    val dialog = getContext().alert(notAvailableMessage, "") {
                        positiveButton(android.R.string.ok) { }
                    }.show()
                    dialog.setCancelable(false)
                } else {
                    AppUtils.instance.showLoader(getLoader())

                    val paramsList = arrayListOf<String>()
                    paramsList.add("product_id=" + product.productId)
                    paramsList.add("quantity=1")
                    paramsList.add("option=")
                    val postBody = RequestEncoder().encode(paramsList)
                    AddToCartTask(
                        postBody,
                        this@AccountWishListPageActivity,
                        product.productId ?: ""
                    )
                        .execute("https://store.example/index.php?route=app/" + AppConfig.settings.cartRoutes()["add"])
                }
            }
            productHolder.wishlistButton?.setOnClickListener {
                // A state of 0 sends status=1 with a true flag; any other state sends status=0
                // with a false flag.
                val wishState = AppUtils.instance.getWishlistState(productHolder.wishlistButton, getContext())

                if (wishState == 0) {
                    val paramsList = arrayListOf<String>()
                    paramsList.add("product_id=" + product.productId)
                    paramsList.add("status=1")
                    val postBody = RequestEncoder().encode(paramsList)
                    // Passing the adapter as the listener routes the result to its
                    // onWishlistResult.
                    ToggleStatusTask(
                        postBody,
                        this@NewArrivalsAdapter,
                        position,
                        true
                    )
                        .execute("https://store.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                } else {
                    val paramsList = arrayListOf<String>()
                    paramsList.add("product_id=" + product.productId)
                    paramsList.add("status=0")
                    val postBody = RequestEncoder().encode(paramsList)
                    ToggleStatusTask(
                        postBody,
                        this@NewArrivalsAdapter,
                        position,
                        false
                    )
                        .execute("https://store.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflatedView = LayoutInflater.from(context).inflate(R.layout.cell_new_arrival, parent, false)
            return NewArrivalHolder(context, inflatedView)
        }

        /**
         * On success the wishlist is loaded again (and with it the new arrivals it shows when empty),
         * so each button shows the state the server now holds rather than a local toggle.
         */
        override fun onWishlistResult(position: Int, status: Boolean, result: Any, isSuccess: Boolean) {
            AppUtils.instance.hideLoader(getLoader())

            when(isSuccess) {
                true -> loadWishlist()
                else -> AppUtils.instance.showError(result, context, isFinishing)
            }
        }

        /**
         * Returns the context given to the constructor; the click handlers use it for the
         * detail-page intents and for alerts.
         */
        fun getContext(): Context {
            return context
        }
    }

    /**
     * On success a null list becomes empty and the server's title replaces the default, then the
     * whole section list is rebound. On failure the previous products and title stay in place.
     */
    override fun onLatestProductsLoaded(
        title: String,
        list: ArrayList<ProductStore.Product>?,
        message: Any,
        isSuccess: Boolean
    ) {
        AppUtils.instance.hideLoader(loadingDialog)
        if (isSuccess) {
            newArrivalProducts = list ?: arrayListOf()
            newArrivalsTitle = title
            wishlistEmptyRecycleView.adapter?.notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }

    /**
     * Records a screen view on every resume, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.instance.trackScreen(this, "AccountWishListPage")
    }

    /**
     * Hides the dialog in case a request is still pending when the activity is destroyed, since
     * only the callback would otherwise hide it.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.instance.hideLoader(loadingDialog)
    }
}

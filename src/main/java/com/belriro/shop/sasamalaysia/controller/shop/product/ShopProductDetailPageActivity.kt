/*
 * Shows one product's detail screen. It fetches the product by the id passed in the intent, then
 * fetches recently viewed products, and renders both in a single vertical RecyclerView of eight
 * fixed sections: images, info, options, quantity with cart and wishlist, description, reviews,
 * related products and recently viewed. The activity holds the state that the nested adapters and
 * holders read and write: the loaded product, option selections keyed by option position, the
 * carousel image list, and the default price, special and stock status captured before options
 * override them. An option tap changes the product in place and then rebinds the image and info
 * sections. Network tasks report back through the callback interfaces, each hiding the one shared
 * loader.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.EmptyViewHolder
import com.belriro.shop.sasamalaysia.constants.NewArrivalHolder
import com.belriro.shop.sasamalaysia.constants.NewArrivalsSectionHolder
import com.belriro.shop.sasamalaysia.constants.ProductReviewViewHolder
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.constants.SelectButtonViewHolder
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.Product
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.ProductDetail
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.ProductPromotion
import com.belriro.shop.sasamalaysia.network.api.cart.AddToCartTask
import com.belriro.shop.sasamalaysia.network.api.cart.CartCallback
import com.belriro.shop.sasamalaysia.network.api.product.LatestProductsListener
import com.belriro.shop.sasamalaysia.network.api.product.LatestProductsTask
import com.belriro.shop.sasamalaysia.network.api.product.ProductDetailTask
import com.belriro.shop.sasamalaysia.network.api.product.ProductDetailCallback
import com.belriro.shop.sasamalaysia.network.api.wishlist.WishlistToggleListener
import com.belriro.shop.sasamalaysia.network.api.wishlist.ToggleStatusTask
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageClickListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Locale

/**
 * The activity is the callback target for the detail, viewed-products, add-to-cart and
 * wishlist-toggle tasks started from this screen. The related and recently viewed row adapters
 * take the cart and wishlist callbacks for their own rows instead.
 */
class ShopProductDetailPageActivity : AppCompatActivity(), View.OnClickListener, WishlistToggleListener, ProductDetailCallback, LatestProductsListener, CartCallback{
    /**
     * Stays null until a successful detail load, and the main adapter reports zero rows while it
     * is null. Option taps overwrite price, special and stockStatus on this object directly, and
     * the info row reads them back on its next bind.
     */
    private var product: ProductDetail? = null
    /**
     * Set by ProductImageViewHolder when it binds; option taps read its current page to decide
     * which image to replace.
     */
    private var carouselView: CarouselView? = null
    /**
     * Page the carousel scrolls to on each rebind; updated when an option image is written into
     * the current page.
     */
    private var carouselPosition = 0
    /**
     * Alternates on each tap of an option value that has an image: one tap writes that image into
     * the current page, the next leaves the original images in place.
     */
    private var imageSwitch = false
    /**
     * Guards the one-time preselection in OptionValueAdapter; it is activity-wide, so it is shared
     * across all option groups.
     */
    private var optionsValuesLoaded = false
    /**
     * Set when the add-to-cart result is "error"; the next OptionGroupViewHolder bind draws the
     * red border and clears it again.
     */
    private var showOptionsError = false
    /**
     * One progress dialog shared by every request on this screen, including those started by the
     * row adapters; it is created in onCreate before the first load shows it.
     */
    lateinit var loader: ProgressDialog
    private var productId:String? = ""
    /**
     * Holds the back-press window: while true, back leaves the screen; while false, back scrolls
     * to the top first.
     */
    private var allowBack: Boolean = false
    /**
     * "1" lets the reviews section appear even when the product has no reviews; any other value
     * hides it in that case.
     */
    private var allowReview: String? = "0"
    /**
     * Keyed by the option's position as a string; the value is the selected product option value
     * id, or "" when nothing is chosen. It has one entry per option after a load, and add to cart
     * sends one option parameter per entry.
     */
    private val optionValues = HashMap<String, String>()
    /**
     * Maps option position to the selected value's index within that option, with -1 meaning none;
     * it drives the selected border in OptionValueAdapter.
     */
    private val selectedOptionIndex = HashMap<Int, Int>()
    /**
     * The list the carousel shows, with the main image first and then the extra images; an option
     * image may replace one entry.
     */
    private val productImages = ArrayList<String>()
    /**
     * Snapshot of productImages taken after the load, used to restore the list before an option
     * image is applied.
     */
    private val originalImages = ArrayList<String>()
    /**
     * The defaults below are captured on the first option value bind, before any option changes
     * the product; an empty string means not captured yet.
     */
    private var defaultPrice: String = ""
    private var defaultStockStatus: String = ""
    private var defaultSpecial: String? = ""
    /**
     * Name of the last selected value. It is a single string shared by every option group's value
     * label.
     */
    private var selectedOptionLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupClickListeners and the RecyclerView lookups, because
        // they use findViewById.
        setContentView(R.layout.activity_shop_product_detail_page)
        // Animation for new Activity entry
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        // Wires only the two overlay buttons; every list row attaches its own listeners when
        // bound.
        setupClickListeners()
        // Alert loader
        loader = indeterminateProgressDialog(resources.getString(R.string.loading_title), "")
        // Read before the load, because the request parameter and later cart and wishlist requests
        // use it.
        productId = intent.getStringExtra("productID")
        // Load Data
        loadProductDetail()

        // The adapter reports zero rows until product is set, so the list starts empty and fills
        // in when the detail callback notifies it.
        findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).adapter = ProductDetailAdapter(this)

        // hide the back and cart buttons once the list is scrolled down
        findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll step and recomputes visibility from the absolute offset, not
            // from dy, so both scroll directions are handled the same way.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var buttonVisibility = View.VISIBLE
                // Example: at a 520 px offset both overlay buttons are hidden; scrolling back to
                // 300 px shows them again.
                if (findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).computeVerticalScrollOffset() > 500){
                    buttonVisibility = View.GONE
                }
                findViewById<ImageButton>(R.id.shopProductDetailBackButton).visibility = buttonVisibility
                findViewById<ImageButton>(R.id.shopProductDetailCartButton).visibility = buttonVisibility
            }

        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Hands the shared loader to AppUtils to hide when the activity is destroyed, so a dialog
        // from a pending request does not outlive the screen.
        AppUtils.instance.hideLoader(loader)
    }
    override fun onResume() {
        super.onResume()
        // Reports the fixed screen name each time the screen comes to the foreground, including on
        // return from pages opened from here.
        AppUtils.instance.trackScreen(this, "ShopProductDetailPage")
    }
    override fun onClick(view: View?) {
        when (view?.id) {
            //backButton click
            R.id.shopProductDetailBackButton -> {
                // Calls the superclass directly, so the overlay back button leaves at once and
                // skips the scroll-to-top step in this class's onBackPressed.
                super.onBackPressed()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            //cartButton click
            R.id.shopProductDetailCartButton -> AppUtils.instance.openCart(this)
        }
    }
    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.shopProductDetailBackButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.shopProductDetailCartButton).setOnClickListener(this)
    }
    /**
     * Example: deep in the list, the first back press scrolls to row 0 and opens a 2000 ms window;
     * a second press within it leaves the screen. After the window the handler resets the flag, so
     * the next press scrolls again.
     */
    override fun onBackPressed() {
        if (allowBack) {
            super.onBackPressed()
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        } else {
            // scroll to top
            findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).layoutManager?.scrollToPosition(0)
            allowBack = true
            // The Handler is bound to the main looper, since onBackPressed runs on the UI thread,
            // so the reset runs there too.
            Handler().postDelayed({
                allowBack = false
            },2000)
        }
    }
    ///////////////////////////////////////////////////////////////////
    //load product Detail API//
    ///////////////////////////////////////////////////////////////////
    private fun loadProductDetail(){
        AppUtils.instance.showLoader(loader)
        var params = ArrayList<String>()
        params.add("product_id=${productId}")
        val data = RequestEncoder().encode(params)
        val url = "https://api.example/index.php?route=app/" + AppConfig.settings.routes["product"]
        ProductDetailTask(data, this).execute(url)
    }
    /**
     * Hides the loader and then starts the viewed-products request whatever the status, which
     * shows the loader again. Example of success with 2 options: optionValues becomes {"0":"",
     * "1":""} and selectedOptionIndex becomes {0:-1, 1:-1}.
     */
    override fun onProductDetailLoaded(productDetail: ProductDetail?, result: Any, status: Boolean) {
        AppUtils.instance.hideLoader(loader)
        // load viewed products
        loadViewedProducts()
        if( status ){
            this.product = productDetail
            this.allowReview = productDetail?.allowReview ?: "0"
            // A successful result must carry a non-null options list, since both the option slots
            // and the option adapters depend on it.
            val options = productDetail!!.options!!
            val optionSize = options.size
            for (i in 0 until optionSize){
                optionValues[i.toString()] = ""
                selectedOptionIndex[i] = -1
            }
            // The main image goes first, so page 0 of the carousel is the product image and the
            // extra images follow in server order.
            productImages.add(productDetail.imageUrl)
            productDetail.images?.let { productImages.addAll(it) }
            // Taken after the list is complete, so option image swaps can restore exactly this
            // order.
            originalImages.addAll(productImages)
            // A full refresh lets the adapter report its eight rows now that product is set.
            val productDetailAdapter = findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).adapter
            productDetailAdapter?.notifyDataSetChanged()
        } else {
            // An empty failure message shows nothing and leaves the empty list on screen.
            if(result.toString() != ""){
                // Set first so that the OK button's onBackPressed leaves the screen instead of
                // scrolling.
                allowBack = true
                alert(result.toString(), "") {
                    positiveButton(android.R.string.ok) {
                        onBackPressed()
                    }
                }.show().setCancelable(false)
            }
        }
    }
    ///////////////////////////////////////////////////////////////////
    //load Viewed Products API//
    ///////////////////////////////////////////////////////////////////
    private fun loadViewedProducts(){
        AppUtils.instance.showLoader(loader)
        var params = ArrayList<String>()
        params.add("token=${UserSession.token}")
        val data = RequestEncoder().encode(params)
        val url = "https://api.example/index.php?route=app/" + AppConfig.settings.routes["viewed"]
        LatestProductsTask(data, this).execute(url)
    }
    /**
     * Replaced by the server-supplied title on a successful viewed-products load.
     */
    private var recentlyViewedTitle: String = "Recently Viewed"
    /**
     * Fixed title for the related products row; nothing here changes it.
     */
    private var relatedTitle: String = "Related Products"
    /**
     * Starts empty and is replaced on a successful load, where a null list becomes an empty one.
     */
    private var recentlyViewedProducts = ArrayList<Product>()
    /**
     * On success, stores the title and list and refreshes the whole detail list, so row 7 rebinds
     * with a new RecentlyViewedAdapter.
     */
    override fun onLatestProductsLoaded(title: String, products: ArrayList<Product>?, result: Any, status: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if( status ){
            recentlyViewedTitle = title
            recentlyViewedProducts = products ?: ArrayList()
            val detailAdapter = findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).adapter
            detailAdapter?.notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }
    /**
     * With success, one of three branches runs. An empty productID shows the added-to-cart alert.
     * Otherwise, a result of "error" sets the options error flag and refreshes the list so the
     * option rows draw the red border. Any other result opens a new detail page for productID.
     */
    override fun onCartResult(productID: String, result: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (success) {
            if (productID == "") {
                val alertTitle = resources.getString(R.string.added_to_cart_alert)
                val icon = ContextCompat.getDrawable(this, R.drawable.ic_cart)!!
                AppUtils.instance.showAlert(this, alertTitle, icon)
            } else if (result == "error") {
                // mark the option list as incomplete
                showOptionsError = true
                val productDetailAdapter = findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).adapter
                productDetailAdapter?.notifyDataSetChanged()
            } else {
                val intent = Intent(this, ShopProductDetailPageActivity::class.java)
                intent.putExtra("productID", productID)
                startActivity(intent)
            }
        } else {
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }
    /**
     * The button was already flipped in the click handler; this only records the new state on
     * product so that rebinding row 3 keeps it. The position argument is not used here.
     */
    override fun onWishlistResult(position: Int, status: Boolean, result: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (success) {
            product?.wishlist = status
        } else {
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }
    ///////////////////////////////////////////////////////////////////
    //Recycleview//
    ///////////////////////////////////////////////////////////////////
    inner class ProductDetailAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        /**
         * Eight rows once the product has loaded, none before.
         */
        override fun getItemCount(): Int = if (product != null) 8 else 0
        override fun getItemViewType(position: Int): Int {
            return position
        }
        /**
         * The casts for rows 5 and 6 depend on onBindViewHolder testing the same conditions that
         * onCreateViewHolder used when it chose the holder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    (holder as ProductImageViewHolder).bind(productImages)
                }
                1 -> {
                    // Product info cell
                    bindProductInfo(holder as ProductInfoViewHolder)
                }
                2 -> {
                    (holder as OptionListViewHolder).bind()
                }
                3 -> {
                    (holder as QuantityViewHolder).bind(product?.wishlist)
                }
                4 -> {
                    // Description Cell
                    (holder as DescriptionViewHolder).bind(product?.description)
                }
                5 -> {
                    // Example: 0 reviews with allowReview "1" shows the header holder with its
                    // write-review button; 0 reviews with "0" shows the empty holder.
                    if (product!!.reviews!!.size == 0 && allowReview != "1") {
                        (holder as EmptyViewHolder).bind()
                    } else {
                        // Reviews cell
                        (holder as ReviewsHeaderViewHolder).bind()
                    }
                }
                6 -> {
                    // Related products must be non-null; an empty list binds the empty holder.
                    if (product!!.products!!.size == 0) {
                        (holder as EmptyViewHolder).bind()
                    } else {
                        // Related products cell
                        (holder as NewArrivalsSectionHolder).bind(relatedTitle, RelatedProductsAdapter(context))
                    }
                }
                // Row 7 is created as a section holder by the else branch, even when the recently
                // viewed list is empty.
                7 -> {
                    // Recently Viewed cell
                    (holder as NewArrivalsSectionHolder).bind(recentlyViewedTitle, RecentlyViewedAdapter(context))
                }
            }
        }
        /**
         * Reads the product's current fields, which option taps may have overridden, passes them
         * to the holder, and then attaches the share and brand listeners on every bind.
         */
        private fun bindProductInfo(holder: ProductInfoViewHolder){
            val name = product?.name
            val brand = product?.manufacturer
            val brandId = product?.manufacturerId
            val availability = product?.stockStatus
            val rating = product?.rating
            val price = product?.price
            val discount = product?.special
            val promotions = product?.promotions ?: arrayListOf<ProductPromotion>()
            val location = product?.location
            holder.bind(name, brand, brandId, availability, rating, price, discount, promotions, location)

            // Builds a plain-text share intent and shows a chooser, so the user picks the target
            // app.
            holder.shareButton?.setOnClickListener(View.OnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // A valid URL is shared on its own; otherwise the name and URL are joined with a
                // space.
                intent.run { if (URLUtil.isValidUrl(product?.url)) {
                    putExtra(Intent.EXTRA_TEXT, product?.url)
                } else {
                    putExtra(Intent.EXTRA_TEXT, product?.name + " " + product?.url)
                } }
                startActivity(Intent.createChooser(intent,"Share Via"))
            })
            holder.brandLabel?.setOnClickListener(View.OnClickListener {
                //open Brand Page
                AppUtils.instance.openBrandPage(context, product?.manufacturerId.toString(), product?.manufacturer.toString())
            })
        }

        /**
         * Rows 5 and 6 pick their layout from the product's reviews and products lists, which must
         * be non-null here; every other position not listed falls through to the section layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 ->ProductImageViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_00, parent,false))
            1 -> ProductInfoViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_01, parent,false))
            2 -> OptionListViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_02, parent,false))
            3 ->  QuantityViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_03, parent,false))
            4 ->  DescriptionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_1, parent,false))
            // A header is created when there are reviews, or when there are none but allowReview
            // is "1"; otherwise an empty placeholder is created.
            5 -> if ( product!!.reviews!!.size == 0) {
                if(allowReview == "1"){
                    ReviewsHeaderViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_2, parent,false))
                } else {
                    EmptyViewHolder(context, LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false))
                }
            } else {
                ReviewsHeaderViewHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_product_detail_2, parent,false))
            }
            6 -> if ( product!!.products!!.size == 0) {
                EmptyViewHolder(context, LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false))
             } else {
                NewArrivalsSectionHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_reusable_new_arrivals, parent,false))
            }
            else -> NewArrivalsSectionHolder(context, LayoutInflater.from(context).inflate(R.layout.cell_reusable_new_arrivals, parent,false))
        }
    }
    /**
     * Binds the carousel to the activity's productImages list by reference and publishes the
     * carousel in carouselView for option taps. It also returns the carousel to carouselPosition
     * each time the row rebinds.
     */
    private inner class ProductImageViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView) {
        private val carousel: CarouselView? = itemView.findViewById(R.id.productImage)
        fun bind(productImages: ArrayList<String>) {
            // An empty list leaves the page count and image listener as they were.
            if (productImages.isNotEmpty()) {
                carousel?.setPageCount(productImages.size)
                // Glide loads each page lazily by position from the list passed in.
                carousel?.setImageListener { position, imageView ->
                    Glide.with(context).load(productImages[position]).into(imageView)
                }
                carouselView = carousel
                carousel?.setCurrentItem(carouselPosition, true)
            }
            // The tap reads the URL at click time and opens the full-screen image page for that
            // page.
            carousel?.setImageClickListener(object : ImageClickListener {
                override fun onClick(position: Int) {
                    val imageIntent = Intent(context, ShopProductDetailImagePageActivity::class.java)
                    imageIntent.putExtra("productImage", productImages[position])
                    startActivity(imageIntent)
                }
            })
        }
    }
    /**
     * brandLabel and shareButton are public so the main adapter can attach listeners after bind.
     */
    private inner class ProductInfoViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView) {
        private val availabilityLabel: TextView? = itemView.findViewById(R.id.productDetailAvailabilityStatusLabel)
        private val ratingStar1: ImageView? = itemView.findViewById(R.id.productDetailRatingStar)
        private val ratingStar2: ImageView? = itemView.findViewById(R.id.productDetailRatingStar1)
        private val ratingStar3: ImageView? = itemView.findViewById(R.id.productDetailRatingStar2)
        private val ratingStar4: ImageView? = itemView.findViewById(R.id.productDetailRatingStar3)
        private val ratingStar5: ImageView? = itemView.findViewById(R.id.productDetailRatingStar4)
        val brandLabel: TextView? = itemView.findViewById(R.id.productDetailBrandLabel)
        private val productNameLabel: TextView? = itemView.findViewById(R.id.productDetailProductNameLabel)
        private val locationLabel: TextView? = itemView.findViewById(R.id.productDetailLocationLabel)
        private val priceLabel: TextView? = itemView.findViewById(R.id.productDetailPriceLabel)
        private val discountLabel: TextView? = itemView.findViewById(R.id.productDetailDiscountLabel)
        private val promotionLayout: LinearLayout? = itemView.findViewById(R.id.promotionViewDetail)
        val shareButton: ImageButton? = itemView.findViewById(R.id.ShareButton)
        /**
         * Each text field is blanked when it holds the literal string "null"; any other value,
         * including an empty string, is shown as given.
         */
        fun bind(
            name: String?,
            brand: String?,
            brandID: String?,
            status: String?,
            rating: String?,
            price: String?,
            discount: String?,
            promotions: ArrayList<ProductPromotion>,
            location: String?
        ) {
            if (status != "null") {
                availabilityLabel?.text = status
            } else {
                availabilityLabel?.text = ""
            }
            if (brand != "null") {
                brandLabel?.text = AppUtils.instance.formatText(brand)
            } else {
                brandLabel?.text = ""
            }
            if (name != "null") {
                productNameLabel?.text = AppUtils.instance.formatText(name)
            } else {
                productNameLabel?.text = ""
            }
            if (price != "null") {
                priceLabel?.text = price
            } else {
                priceLabel?.text = ""
            }
            if (discount != "null") {
                discountLabel?.text = discount
            } else {
                discountLabel?.text = ""
            }
            // An empty location leaves the label's existing text untouched; "null" blanks it; any
            // other value is formatted through location_text.
            if (location != "") {
                if (location != "null") {
                    locationLabel?.text = resources.getString(R.string.location_text, location)
                } else {
                    locationLabel?.text = ""
                }
            }
            if (rating != "") {
                setRating(rating!!.toDouble())
            }

            // Hidden and cleared before it is rebuilt, so rebinds after option taps do not
            // duplicate the promotion buttons; it becomes visible again only when at least one
            // promotion exists.
            promotionLayout?.visibility = View.INVISIBLE
            promotionLayout?.removeAllViews()
            if (promotions.size > 0){
                for (i in 0 until promotions.size){
                    // A missing title or value becomes an empty string before the button is built.
                    val title = promotions[i].title ?: ""
                    val code = promotions[i].value ?: ""
                    val promoButton = AppUtils.instance.createPromoButton(title, code, context, true)
                    promoButton.setOnClickListener(View.OnClickListener {
                        // The code is read from the button's tag and the title from its text when
                        // the button is tapped.
                        val promoCode: String = promoButton.tag?.toString() ?: ""
                        val promoTitle:String = promoButton.text?.toString() ?: ""
                        AppUtils.instance.openPromotion(context, promoCode, promoTitle)
                    })
                    // Pixel Size Button
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.instance.dpToPx(context, 23f).toInt())
                    // margin
                    params.setMargins(0, 5, 0, 5)
                    promoButton.layoutParams = params
                    promotionLayout?.addView(promoButton)
                }
                promotionLayout?.visibility = View.VISIBLE
            }

            // The regular price is struck through when a discount is present and is not "false".
            // Otherwise the discount label is cleared and only the strike bit is removed from the
            // price's paint flags.
            if (discount != "" && discount != "false") {
                priceLabel?.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                discountLabel?.text = ""
                priceLabel?.paintFlags = priceLabel!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }
        /**
         * Star n gets the drawable AppUtils chooses for threshold n against the rating value, for
         * example 3.5 against thresholds 1 to 5.
         */
        private fun setRating(value: Double) {
            ratingStar1?.setImageDrawable(AppUtils.instance.getRatingStar(context, 1.0, value))
            ratingStar2?.setImageDrawable(AppUtils.instance.getRatingStar(context, 2.0, value))
            ratingStar3?.setImageDrawable(AppUtils.instance.getRatingStar(context, 3.0, value))
            ratingStar4?.setImageDrawable(AppUtils.instance.getRatingStar(context, 4.0, value))
            ratingStar5?.setImageDrawable(AppUtils.instance.getRatingStar(context, 5.0, value))
        }
    }
    /**
     * Builds a new OptionGroupAdapter on every bind, so each refresh of row 2 recreates all option
     * groups. The two views handed in are looked up from the activity's whole view tree, not from
     * this row.
     */
    private inner class OptionListViewHolder(val context:Context, itemView: View): RecyclerView.ViewHolder(itemView){
        private val optionRecycler:RecyclerView? = itemView.findViewById(R.id.productOptionRecycleView)
        fun bind(){
            optionRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            optionRecycler?.adapter = OptionGroupAdapter(context, findViewById<TextView>(R.id.productDetailAvailabilityStatusLabel), findViewById<TextView>(R.id.productOptionNameValue))
        }
    }
    /**
     * One row per product option; the count is zero until the product loads.
     */
    private inner class OptionGroupAdapter(val context: Context, val titleView: TextView?, val valueView: TextView?): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        override fun getItemCount(): Int = if (product != null) product!!.options!!.size else 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as OptionGroupViewHolder).bind(
                product!!.options!![position].name, position, titleView, valueView
            )
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
            val itemView = LayoutInflater.from(context).inflate(R.layout.cell_product_option_recycleview, parent, false)
            return OptionGroupViewHolder(context, itemView)
        }
    }
    /**
     * Shows one option's name and the shared selected label, and hosts a horizontal list of that
     * option's values.
     */
    private inner class OptionGroupViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView){
        private val valuesRecycler: RecyclerView? = itemView.findViewById(R.id.productOptionsRecycleViewListView)
        private val nameLabel: TextView? = itemView.findViewById(R.id.productOptionNameLabel)
        private val valueLabel: TextView? = itemView.findViewById(R.id.productOptionNameValue)
        fun bind(
            name:String?,
            position: Int,
            titleView: TextView?,
            valueView: TextView?
        ){
            // The label is the option name followed by a colon.
            nameLabel?.text = name + ":"
            valueLabel?.text = selectedOptionLabel
            // Paints a 10 px red stroke around the whole option list and a selection prompt, then
            // clears the flag, so only the first group bound after the failed add shows the
            // prompt.
            if (showOptionsError){
                val shape = GradientDrawable()
                shape.setStroke(10, Color.RED)
                val optionList = findViewById<ViewGroup>(R.id.productOptionRecycleView)
                optionList?.background = shape
                valueLabel?.text = resources.getString(R.string.shop_select_options_text)
                showOptionsError = false
            }
            valuesRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // With no item animator, notifyItemChanged swaps selection borders without the change
            // animation.
            valuesRecycler?.itemAnimator = null
            valuesRecycler?.adapter = OptionValueAdapter(context, position, valueLabel, titleView, valueView)
            // The tag records which option this values list belongs to.
            valuesRecycler?.tag = position
        }
    }
    /**
     * Lists the values of the option at optionPosition, and applies a tapped value to the product,
     * the selection maps and the carousel.
     */
    private inner class OptionValueAdapter(
        val context: Context,
        val optionPosition: Int,
        val valueLabel: TextView?,
        titleView: TextView?,
        valueView: TextView?
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        /**
         * Counts the values of this option; both the options and their value lists must be
         * non-null.
         */
        override fun getItemCount(): Int = if (product != null) product!!.options!![optionPosition].productOptionValue!!.size else 0
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val optionValue = product!!.options!![optionPosition].productOptionValue!![position]
            (holder as OptionValueViewHolder).bind(
                optionValue.thumb,
                optionValue.name
            )
            // The first bind records the product's own price, special and stock status before any
            // option overrides them. An empty string means nothing has been recorded yet, so these
            // are set once.
            if (defaultPrice == "") {
                // The special is stored alongside the price, so deselecting a value can restore
                // both.
                defaultPrice = product!!.price ?: ""
                defaultSpecial = product!!.special
            }
            if (defaultStockStatus == "") {
                defaultStockStatus = product!!.stockStatus ?: ""
            }
            // preselect the first value on the first bind
            if (!optionsValuesLoaded) {
                // Because the flag is activity-wide, this runs once, on the first value bound in
                // any group. It writes slot "0" and index 0 from the value bound at that moment.
                // Example: price "12.00" and quantity "0" set the product price to "12.00" and the
                // stock status to "Out of Stock".
                val values = product!!.options!![optionPosition].productOptionValue
                if ((values?.size ?: 0) > 0) {
                    selectedOptionIndex[0] = 0
                    // A price of "" or "false" means the value has no price of its own, so the
                    // captured default price is used.
                    if (optionValue.price != "" && optionValue.price != "false") {
                        product?.price = optionValue.price
                    } else {
                        product?.price = defaultPrice
                    }
                    // Stock status comes only from the value's quantity: "0" means out of stock
                    // and anything else means in stock. Add to cart later compares this label
                    // text, lowercased, with the out_of_stock string.
                    product?.stockStatus = if (optionValue.quantity == "0") { "Out of Stock" } else { "In Stock" }
                    product?.special = optionValue.special
                    optionValues["0"] = optionValue.productOptionValueId!!
                    selectedOptionLabel = optionValue.name.toString()
                }
                optionsValuesLoaded = true
            }
            // A missing index or -1 gives the unselected border; only the stored index gets the
            // selected one.
            val selectedIndex = selectedOptionIndex[optionPosition]
            if (selectedIndex == null || position != selectedIndex) {
                holder.container?.setBackgroundResource(R.drawable.option_remove_border)
            } else {
                holder.container?.setBackgroundResource(R.drawable.border_selected)
            }
            // The tap clears the red border, resets the product to its defaults and applies this
            // value's price, stock status and special. It then toggles the selection for this
            // option and rebinds the image and info rows.
            holder.itemView.findViewById<ConstraintLayout>(R.id.optionValueCell).setOnClickListener(View.OnClickListener {
                val shape = GradientDrawable()
                shape.setStroke(10, Color.TRANSPARENT)
                findViewById<RecyclerView>(R.id.productOptionRecycleView)?.background = shape
                product?.price = defaultPrice
                product?.stockStatus = defaultStockStatus
                if (optionValue.price != "" && optionValue.price != "false") {
                    product?.price = optionValue.price
                } else {
                    product?.price = defaultPrice
                }
                product?.stockStatus = if (optionValue.quantity == "0") {
                    "Out of Stock" } else { "In Stock" }
                product?.special = optionValue.special
                // The loop runs once per option slot but acts only where i equals optionPosition.
                val optionCount = optionValues.size
                for (i in 0 until optionCount ){
                    if ( i == optionPosition ){
                        // If this value is already selected, it is deselected and the defaults are
                        // restored. If another value is selected, the selection switches and the
                        // old cell is rebound. If the slot is empty, this value is selected.
                        // Example: value A at index 0 is selected and B at index 2 is tapped, so
                        // slot becomes B's id, index becomes 2 and cell 0 rebinds unselected.
                        if (optionValues[i.toString()] != ""){
                            if (optionValues[i.toString()] == optionValue.productOptionValueId){
                                optionValues[i.toString()] = ""
                                selectedOptionIndex[optionPosition] = -1
                                holder.container?.setBackgroundResource(R.drawable.option_remove_border)
                                selectedOptionLabel = ""
                                product?.stockStatus = defaultStockStatus
                                product?.price = defaultPrice
                                product?.special = defaultSpecial
                            } else {
                                optionValues[i.toString()] = optionValue.productOptionValueId!!
                                holder.container?.setBackgroundResource(R.drawable.border_selected)
                                val lastSelectedIndex = selectedOptionIndex[optionPosition]
                                selectedOptionIndex[optionPosition] = position
                                valueLabel?.text = optionValue.name
                                selectedOptionLabel = optionValue.name.toString()
                                // Rebinds the previously selected cell so its border returns to
                                // unselected; the tapped cell was already updated directly.
                                notifyItemChanged(lastSelectedIndex!!)
                            }
                        } else {
                            optionValues[i.toString()] = optionValue.productOptionValueId!!
                            valueLabel?.text = optionValue.name
                            holder.container?.setBackgroundResource(R.drawable.border_selected)
                            selectedOptionIndex[optionPosition] = position
                            selectedOptionLabel = optionValue.name.toString()
                        }
                    }
                }
                //check if option has image
                val optionImage = optionValue.image
                // The list is restored from originalImages first, so at most one page differs from
                // the original. Example: on page 2, one tap writes the option image into page 2
                // and stores 2 in carouselPosition; the next such tap leaves only the originals.
                if (optionImage != "" && optionImage != "null"){
                    productImages.clear()
                    productImages.addAll(originalImages)
                    if (imageSwitch){
                        imageSwitch = false
                    } else {
                        // Relies on row 0 having been bound already, which sets carouselView.
                        productImages[carouselView!!.currentItem] = optionValue.image!!
                        carouselPosition = carouselView!!.currentItem
                        imageSwitch = true
                    }
                }
                // Rebinds rows 0 and 1 so the carousel and the price and stock text reflect the
                // tap; the option rows themselves are not rebuilt.
                val detailAdapter = findViewById<RecyclerView>(R.id.productDetailRecycleViewListView).adapter
                detailAdapter?.notifyItemChanged(0)
                detailAdapter?.notifyItemChanged(1)
            })
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
            val itemView = LayoutInflater.from(context).inflate(R.layout.cell_option_value, parent, false)
            return OptionValueViewHolder(context, itemView)
        }
    }
    /**
     * One option value cell, showing either its thumbnail or its name; container is public so the
     * adapter can set the selection border.
     */
    private inner class OptionValueViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView){
        val container: ConstraintLayout? = itemView.findViewById(R.id.optionValueCell)
        private val imageView: ImageView? = itemView.findViewById(R.id.optionValueCellImage)
        private val label: TextView? = itemView.findViewById(R.id.optionValueCellLabel)
        fun bind(
            image: String?,
            name: String?
        ){
            // Each bind starts from the unselected border, and the adapter then applies the
            // selected one if needed.
            container?.setBackgroundResource(R.drawable.option_remove_border)
            label?.visibility = View.VISIBLE
            if (image != "" && image != "null") {
                Glide.with(context).load(image).into(imageView!!)
            }
            // A thumb of "null" marks a text-only value: the image is hidden and the name is
            // shown; any other thumb hides the label.
            if (image == "null") {
                imageView?.visibility = View.GONE
                label?.text = AppUtils.instance.formatText(name)
            } else {
                label?.visibility = View.GONE
            }
        }
    }
    /**
     * Holds the quantity stepper, the add-to-cart button and the wishlist button for the current
     * product.
     */
    inner class QuantityViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView) {
        private val minusButton: ImageButton? = itemView.findViewById(R.id.productDetailMinusButton)
        val quantityLabel: TextView? = itemView.findViewById(R.id.productDetailQuantityLabel)
        private val plusButton: ImageButton? = itemView.findViewById(R.id.productDetailPlusButton)
        private val cartButton: Button? = itemView.findViewById(R.id.productDetailCartButton)
        val wishlistButton: Button? = itemView.findViewById(R.id.productDetailWishlistButton)
        fun bind(isWishlist: Boolean?) {
            // Starts from the label's current text, which must parse as an integer, and keeps the
            // count in a local variable captured by the listeners of this bind.
            var quantity = quantityLabel?.text.toString().toInt()
            minusButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Minus stops at 1, plus adds one; for example 3 goes to 2 and then 1, and
                    // stays at 1.
                    if (quantity <= 1) {
                        quantity = 1
                    } else {
                        quantity -= 1
                    }
                    quantityLabel?.text = quantity.toString()
                }
            })
            plusButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (quantity < 1) {
                        quantity = 1
                    } else {
                        quantity += 1
                    }
                    quantityLabel?.text = quantity.toString()
                }
            })
            // cart add button
            cartButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Builds product_id, then quantity from the label, then one
                    // option[productOptionId]=valueId pair per slot, where an empty slot sends an
                    // empty value. Example: option id 45 with value 101 selected gives
                    // option[45]=101.
                    val params = arrayListOf<String>()
                    //product id
                    params.add("product_id=${product!!.productId}")
                    // quantity
                    params.add("quantity=${quantityLabel?.text}")
                    // add option parameter
                    val optionLength: Int = optionValues.size
                    for (i in 0 until optionLength) {
                        val options = product!!.options!!
                        params.add("option[${options[i].productOptionId}]=${optionValues[i.toString()]}")
                    }
                    // The check reads the on-screen availability text, which options may have
                    // changed, and compares it, lowercased with the default locale, to
                    // out_of_stock. A match shows an alert and sends no request.
                    val stockStatus = findViewById<TextView>(R.id.productDetailAvailabilityStatusLabel)?.text.toString()
                    if (stockStatus.lowercase(Locale.getDefault()) == resources.getString(R.string.out_of_stock)){
                        val message = resources.getString(R.string.not_available_message)
                        context.alert(message, "") {
                            positiveButton(android.R.string.ok) {}
                        }.show().setCancelable(false)
                    } else {
                        AppUtils.instance.showLoader(loader)
                        val data = RequestEncoder().encode(params)
                        val url = "https://api.example/index.php?route=app/" + AppConfig.settings.routes["add"]
                        // The activity receives the result in onCartResult, with the current
                        // productId or an empty string as the id argument.
                        AddToCartTask(data, this@ShopProductDetailPageActivity, productId ?: "").execute(url)
                    }
                }
            })
            // isWishlist must be non-null; the button's tag records the state the click handler
            // toggles from.
            if (isWishlist!!) {
                wishlistButton?.tag = WishlistState.FILLED.toString()
                wishlistButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_wishlist_filled, 0, 0, 0)
                wishlistButton?.text = resources.getString(R.string.added_to_wishlist)
            } else {
                wishlistButton?.tag = WishlistState.EMPTY.toString()
                wishlistButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_wishlist_empty, 0, 0, 0)
                wishlistButton?.text = resources.getString(R.string.add_to_wishlist)
            }
            // The button flips at once: the tag, icon and text change, the request is sent and an
            // alert is shown before any reply. onWishlistResult then records the state on product.
            // A user who is not logged in is sent to the login page and nothing changes.
            wishlistButton?.setOnClickListener(View.OnClickListener {
                if (AppUtils.instance.isLoggedIn(context)) {
                    if (wishlistButton?.tag == WishlistState.EMPTY.toString()) {
                        wishlistButton?.tag = WishlistState.FILLED.toString()
                        wishlistButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_wishlist_filled, 0, 0, 0)
                        val request = RequestEncoder().encode(arrayListOf(
                            "product_id=" + productId,
                            "status=" + 1
                        ))
                        // call API with status true because it is added to wishList
                        ToggleStatusTask(request, this@ShopProductDetailPageActivity, adapterPosition, true).execute(
                            "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                        val alertTitle = resources.getString(R.string.added_to_wishlist_alert)
                        val icon = ContextCompat.getDrawable(context, R.drawable.ic_heart_filled)!!
                        AppUtils.instance.showAlert(context, alertTitle, icon)
                        wishlistButton?.text = resources.getString(R.string.added_to_wishlist)
                    } else {
                        wishlistButton?.tag = WishlistState.EMPTY.toString()
                        wishlistButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_wishlist_empty, 0, 0, 0)
                        val request = RequestEncoder().encode(arrayListOf(
                            "product_id=" + productId,
                            "status=" + 0
                        ))
                        // call API with status false because it is removed from wishList
                        ToggleStatusTask(request, this@ShopProductDetailPageActivity, adapterPosition, false).execute(
                            "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                        val alertTitle = resources.getString(R.string.remove_from_wishlist_alert)
                        val icon = ContextCompat.getDrawable(context, R.drawable.ic_heart)!!
                        AppUtils.instance.showAlert(context, alertTitle, icon)
                        wishlistButton?.text = resources.getString(R.string.add_to_wishlist)
                    }
                } else {
                    val intent = Intent(context, LoginPageViewController::class.java)
                    context.startActivity(intent)
                }
            })
        }
    }
    /**
     * The reviews section: a header, a button to the full reviews page and a nested list from
     * ReviewsAdapter.
     */
    private inner class ReviewsHeaderViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView){
        private val reviewsRecycler: RecyclerView? = itemView.findViewById(R.id.reviewsRecycleView)
        private val reviewButton: Button? = itemView.findViewById(R.id.reviewButton)
        private val totalLabel: TextView? = itemView.findViewById(R.id.reviewTotal)
        fun bind(){
            totalLabel?.text = resources.getString(R.string.reviews_title)
            // Passes the product id and allowReview so the reviews page can decide whether to
            // offer writing a review.
            reviewButton?.setOnClickListener(View.OnClickListener {
                val intent = Intent(context, ShopProductDetailReviewsPageActivity::class.java)
                intent.putExtra("productID", productId)
                intent.putExtra("allowReview", allowReview)
                startActivity(intent)
            })
            val reviewSize = product?.reviews?.size ?: 0
            // With no reviews the button to the full list is hidden; this bind does not show it
            // again.
            if (reviewSize == 0){
                reviewButton?.visibility = View.GONE
            }
            reviewsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            reviewsRecycler?.adapter = ReviewsAdapter(context)

        }
    }
    /**
     * With no reviews it shows one row, a write-review button; otherwise it shows one row per
     * review. Creation and binding both recompute the review count so the holder type matches the
     * layout.
     */
    private inner class ReviewsAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        override fun getItemCount(): Int {
            if (product != null) {
                val reviewSize = product?.reviews?.size ?: 0
                return if (reviewSize == 0){
                    1
                } else {
                    product!!.reviews!!.size
                }
            }
            return 0
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val reviewSize = product?.reviews?.size ?: 0
            if (reviewSize == 0){
                val buttonHolder = holder as SelectButtonViewHolder
                buttonHolder.setButtonText(resources.getString(R.string.review_write_text))
                buttonHolder.button?.setOnClickListener(View.OnClickListener {
                    val intent = Intent(context, ShopProductDetailReviewAddActivity::class.java)
                    // The add-review page receives the id under the key product_id.
                    intent.putExtra("product_id", productId)
                    startActivity(intent)
                })
            } else {
                val reviewHolder = holder as ProductReviewViewHolder
                val review = product!!.reviews!![position]
                reviewHolder.bind(
                    review.author,
                    review.dateAdded,
                    review.text,
                    review.rating,
                    position
                )
                // The last review hides its holder's container, which is not made visible again by
                // a later bind.
                if ((product!!.reviews!!.size - 1) == position) {
                    reviewHolder.container?.visibility = View.INVISIBLE
                }
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
            val reviewSize = product?.reviews?.size ?: 0
            val itemView: View? = if (reviewSize == 0){
                LayoutInflater.from(context).inflate(R.layout.cell_reusable_select_button, parent, false)
            } else {
                LayoutInflater.from(context).inflate(R.layout.cell_product_detail_reviews, parent, false)
            }
            if (reviewSize == 0){
                return SelectButtonViewHolder(context, itemView!!)
            } else {
                return ProductReviewViewHolder(context, itemView!!)
            }
        }
    }
    /**
     * Shows the description after AppUtils formats it.
     */
    private inner class DescriptionViewHolder(val context: Context, itemView: View): RecyclerView.ViewHolder(itemView){
        private val descriptionLabel: TextView? = itemView.findViewById(R.id.productDetailDescriptionLabel)
        fun bind(description: String?){
            descriptionLabel?.text = AppUtils.instance.formatText(description)
        }
    }
    /**
     * Related products row. It takes its own cart and wishlist callbacks so that results update
     * product.products at the tapped position and rebind only that row.
     */
    inner class RelatedProductsAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(), WishlistToggleListener,
        CartCallback {
        override fun getItemCount(): Int {
            return if (product != null) {
                product!!.products!!.size
            } else {
                0
            }
        }
        /**
         * The position is the row index captured when the toggle was started; nothing changes on
         * failure.
         */
        override fun onWishlistResult(position: Int, status: Boolean, result: Any, success: Boolean) {
            if(success) {
                product!!.products!![position].wishlist = status
                notifyItemChanged(position)
            }
        }
        /**
         * Same as the activity's cart handling but without the "error" branch: an empty id shows
         * the added alert, and any other id opens that product's page.
         */
        override fun onCartResult(productID: String, result : Any, success: Boolean) {
            AppUtils.instance.hideLoader(loader)
            if(success){
                if(productID == ""){
                    val alertTitle = resources.getString(R.string.added_to_cart_alert)
                    val icon = ContextCompat.getDrawable(context, R.drawable.ic_cart)!!
                    AppUtils.instance.showAlert(context, alertTitle, icon)
                } else {
                    val intent = Intent(context, ShopProductDetailPageActivity::class.java)
                    intent.putExtra("productID", productID)
                    startActivity(intent)
                }
            } else {
                AppUtils.instance.showError(result, context, isFinishing)
            }
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = product!!.products!![position]
            (holder as NewArrivalHolder).bind(
                item.imageUrl,
                item.name,
                item.manufacturer,
                item.stockStatus,
                item.price,
                item.special,
                item.rating,
                item.wishlist,
                item.promotions ?: ArrayList()
            )

            // A row tap opens a new detail page for the item, passing its name as well as its id.
            holder.itemView.setOnClickListener(View.OnClickListener{
                val productIntent = Intent(context, ShopProductDetailPageActivity::class.java)
                productIntent.putExtra("productName", item.name)
                productIntent.putExtra("productID", item.productId)
                startActivity(productIntent)
            })
            //cart add to button
            holder.cartButton?.setOnClickListener(View.OnClickListener {
                // Each row's stock status must be non-null. An out-of-stock item only shows an
                // alert; otherwise quantity 1 is sent with an empty option parameter.
                val stockStatus = item.stockStatus!!
                if (stockStatus.lowercase(Locale.getDefault()) == resources.getString(R.string.out_of_stock)){
                    val message = resources.getString(R.string.not_available_message)
                    context.alert(message, "") {
                        positiveButton(android.R.string.ok) {}
                    }.show().setCancelable(false)
                } else {
                    AppUtils.instance.showLoader(loader)
                    val request = RequestEncoder().encode(arrayListOf(
                        "product_id=" + item.productId, "quantity=1", "option="
                    ))
                    val url = "https://api.example/index.php?route=app/" + AppConfig.settings.routes["add"]
                    AddToCartTask(request, this, item.productId ?: "").execute(url)
                }
            })
            // favorite button
            holder.wishlistButton?.setOnClickListener(View.OnClickListener {
                // AppUtils reads the button's current state, where 0 means not filled, so the
                // request adds; otherwise it removes. The row shows the change only after a
                // successful reply triggers notifyItemChanged.
                if (AppUtils.instance.getWishlistState(holder.wishlistButton, context) == 0) {
                    // button has not filled state so status is added to wishList
                    val request = RequestEncoder().encode(arrayListOf("product_id=" + item.productId, "status=1"))
                    //toggle status is true because it is added to wishList
                    ToggleStatusTask(request, this, position, true).execute(
                        "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                } else {
                    // button has filled state so status is removed from wishList
                    val request = RequestEncoder().encode(arrayListOf("product_id=" + item.productId, "status=0"))
                    //toggle status is false because it is removed from wishList
                    ToggleStatusTask(request, this, position, false).execute(
                        "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                }
            })
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.cell_new_arrival, parent, false)
            return NewArrivalHolder(context, itemView)
        }
    }
    /**
     * Recently viewed row. It works the same way as RelatedProductsAdapter, but over
     * recentlyViewedProducts, which the viewed-products callback replaces.
     */
    inner class RecentlyViewedAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(), WishlistToggleListener,
        CartCallback {
        override fun getItemCount(): Int {
            return if (recentlyViewedProducts.size != 0) {
                recentlyViewedProducts.size
            } else {
                0
            }
        }
        /**
         * Updates the stored item at the captured position and rebinds that row; a failed toggle
         * leaves the row as it was.
         */
        override fun onWishlistResult(position: Int, status: Boolean, result: Any, success: Boolean) {
            if(success) {
                recentlyViewedProducts[position].wishlist = status
                notifyItemChanged(position)
            }
        }

        /**
         * An empty id shows the added alert, any other id opens that product's page, and a failure
         * shows the error.
         */
        override fun onCartResult(productID: String, result : Any, success: Boolean) {
            AppUtils.instance.hideLoader(loader)
            if(success){
                if(productID == ""){
                    val alertTitle = resources.getString(R.string.added_to_cart_alert)
                    val icon = ContextCompat.getDrawable(context, R.drawable.ic_cart)!!
                    AppUtils.instance.showAlert(context, alertTitle, icon)
                } else {
                    val intent = Intent(context, ShopProductDetailPageActivity::class.java)
                    intent.putExtra("productID", productID)
                    startActivity(intent)
                }
            } else {
                AppUtils.instance.showError(result, context, isFinishing)
            }
        }

        /**
         * Binds the recently viewed item at this position; the listeners below capture it for
         * clicks.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = recentlyViewedProducts[position]
            (holder as NewArrivalHolder).bind(
                item.imageUrl,
                item.name,
                item.manufacturer,
                item.stockStatus,
                item.price,
                item.special,
                item.rating,
                item.wishlist,
                item.promotions ?: ArrayList()
            )
            holder.itemView.setOnClickListener(View.OnClickListener{
                val productIntent = Intent(context, ShopProductDetailPageActivity::class.java)
                productIntent.putExtra("productName", item.name)
                productIntent.putExtra("productID", item.productId)
                startActivity(productIntent)
            })
            //cart add to button
            holder.cartButton?.setOnClickListener(View.OnClickListener {
                // Same stock check as the related row: the item's stock status must be non-null,
                // and quantity 1 is sent with an empty option parameter.
                val stockStatus = item.stockStatus!!
                if (stockStatus.lowercase(Locale.getDefault()) == resources.getString(R.string.out_of_stock)){
                    val message = resources.getString(R.string.not_available_message)
                    context.alert(message, "") {
                        positiveButton(android.R.string.ok) {}
                    }.show().setCancelable(false)
                } else {
                    AppUtils.instance.showLoader(loader)
                    val request = RequestEncoder().encode(arrayListOf("product_id=" + item.productId, "quantity=1", "option="))
                    val url = "https://api.example/index.php?route=app/" + AppConfig.settings.routes["add"]
                    AddToCartTask(request, this, item.productId ?: "").execute(url)
                }
            })
            // favorite button
            holder.wishlistButton?.setOnClickListener(View.OnClickListener {
                // A result of 0 from AppUtils means the button is not filled, so this tap adds;
                // otherwise it removes. The row updates only when the toggle succeeds.
                if (AppUtils.instance.getWishlistState(holder.wishlistButton, context) == 0) {
                    // button has not filled state so status is added to wishList
                    val request = RequestEncoder().encode(arrayListOf("product_id=" + item.productId, "status=1"))
                    //toggle status is true because it is added to wishList
                    ToggleStatusTask(request, this, position, true).execute(
                        "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                } else {
                    // button has filled state so status is removed from wishList
                    val request = RequestEncoder().encode(arrayListOf("product_id=" + item.productId, "status=0"))
                    //toggle status is false because it is removed from wishList
                    ToggleStatusTask(request, this, position, false).execute(
                        "https://api.example/index.php?route=app/" + AppConfig.settings.routes["toggle"])
                }
            })
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.cell_new_arrival, parent, false)
            return NewArrivalHolder(context, itemView)
        }
    }
    /**
     * The wishlist button's tag stores these names as strings, and the quantity row's click
     * handler compares the tag against them.
     */
    enum class WishlistState { FILLED, EMPTY }
}

/*
 * Runs the shopping cart screen. It loads the cart from the server on each resume and shows
 * products, a coupon and credit section, order totals and a checkout footer in one RecyclerView.
 * From there it sends coupon, referral, credit, quantity, removal and checkout requests. Each
 * request is an async task that gets a form body from RequestEncoder, a URL built from a
 * configured route, and this activity as its listener. The callbacks replace the shared lists and
 * fields and call notifyDataSetChanged, so CartAdapter binds straight from activity state. The
 * single ProgressDialog in loader is shown before most requests and hidden in each callback.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore.CartProduct;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore.CartProductOption;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore.CartReward;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore.CartSummary;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore.CartTotal;
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.ProductPromotion;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartLoadListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartLoadTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartPriceListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartQuantityListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartRemoveListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartRemoveTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartRewardsListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartSummaryListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartTotalsListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CheckoutListener;
import com.belriro.shop.sasamalaysia.network.shop.cart.CouponApplyTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.ReferralApplyTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CreditApplyTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CreditsLoadTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.QuantityUpdateTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.RewardsLoadTask;
import com.belriro.shop.sasamalaysia.network.shop.checkout.CartRefreshListener;
import com.belriro.shop.sasamalaysia.network.shop.checkout.CheckoutValidateTask;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements every listener interface the cart tasks take, so any task can be handed this
 * activity. The inner adapter and view holders read and write the fields below through
 * CartPageActivity.this instead of keeping their own copies.
 */
public final class CartPageActivity extends AppCompatActivity implements View.OnClickListener, CartLoadListener, CartTotalsListener, CartSummaryListener, CheckoutListener, CartRemoveListener, CartRefreshListener, CartRewardsListener, CartQuantityListener, CartPriceListener
{
    /**
     * Replaced as a whole by onCartLoaded and cleared before each reload. getItemViewType uses its
     * size as the boundary between product rows and the coupon row.
     */
    private ArrayList<CartProduct> cartProducts;
    /**
     * Set by the cart load and by three totals callbacks, each of which turns null into an empty
     * list. An empty list here makes getItemCount return 0, so no rows show even when products are
     * held.
     */
    private ArrayList<CartTotal> cartTotals;
    /**
     * Created in onCreate, before onResume's first loadCart hands it to showLoader. The adapter's
     * listeners reach it through getLoader.
     */
    public ProgressDialog loader;
    /**
     * Null until onCartSummaryLoaded succeeds. While it is null the coupon row hides its credit
     * section, and the credit dialog treats the credit limit as "0.0".
     */
    private CartSummary cartSummary;
    /**
     * Last coupon passed to applyCoupon, including the "" that onActivityResult passes. The
     * referral and reapply requests send it as coupon_1 when it is not empty.
     */
    private String appliedCoupon;
    /**
     * Referral code typed in the referral dialog or copied from AppUtils' saved coupon. When it is
     * not empty, every coupon request sends it first as the coupon field.
     */
    private String referralCode;
    /**
     * termsUrl and termsTitle come from the cart load. An empty termsTitle hides the terms row and
     * lets checkout proceed without the box being ticked.
     */
    private String termsUrl;
    private String termsTitle;
    /**
     * Server default set by onCartLoaded, then kept in step with the checkbox by its click
     * listener so that a rebind of the footer does not undo the user's tick.
     */
    private boolean agreeChecked;
    /**
     * agreeCheckBox and proceedButton point at the views of the footer bound most recently, so
     * onCheckoutResult and the proceed listener act on the footer that is on screen.
     */
    private CheckBox agreeCheckBox;
    private Button proceedButton;
    /**
     * Raw map from view id to View, created and filled lazily by findCachedView.
     */
    private HashMap viewCache;
    
    public CartPageActivity() {
        // Empty lists and strings from the start, so getItemCount, the callbacks and the many ""
        // comparisons never meet null before the first load.
        this.cartProducts = new ArrayList<CartProduct>();
        this.cartTotals = new ArrayList<CartTotal>();
        this.appliedCoupon = "";
        this.referralCode = "";
        this.termsUrl = "";
        this.termsTitle = "";
    }
    
    /**
     * Resends the code kept by AppUtils, if there is one, and first copies it into referralCode.
     * With an applied coupon the body is coupon=<saved>, an empty coupon_no and
     * coupon_1=<applied>; without one it is coupon=<saved> and an empty coupon_no. Example: saved
     * "R1" and applied "A2" give coupon=R1, coupon_no=, coupon_1=A2. onCartLoaded calls it only
     * when the cart has products, and unlike applyCoupon it does not show the loader.
     */
    private final void reapplyCoupon() {
        final AppUtils utils = AppUtils.instance;
        if (!"".equals(utils.getSavedCoupon())) {
            this.referralCode = utils.getSavedCoupon();
            final RequestEncoder requestEncoder;
            final ArrayList<String> fields;
            if (!"".equals(this.appliedCoupon)) {
                if (!"".equals(this.referralCode)) {
                    requestEncoder = new RequestEncoder();
                    fields = new ArrayList<String>(Arrays.asList("coupon=" + this.referralCode, "coupon_no=", "coupon_1=" + this.appliedCoupon));
                }
                else {
                    requestEncoder = new RequestEncoder();
                    fields = new ArrayList<String>(Arrays.asList("coupon=" + this.appliedCoupon, "coupon_no="));
                }
            }
            else {
                requestEncoder = new RequestEncoder();
                fields = new ArrayList<String>(Arrays.asList("coupon=" + this.referralCode, "coupon_no="));
            }
            final String body = requestEncoder.encode(fields);
            new ReferralApplyTask(body, this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("coupon") });
        }
    }
    
    /**
     * Runs after a successful removal. While products are still held it drops both lists and
     * reloads the cart, so rows, totals and positions come fresh from the server instead of being
     * patched locally. With no products it swaps the list for the empty-cart view.
     */
    private final void handleItemRemoved(final int position) {
        if (this.cartProducts.size() == 0) {
            this.findCachedView(R.id.emptyCart).setVisibility(View.VISIBLE);
            this.findCachedView(R.id.cartRecycleView).setVisibility(View.GONE);
        }
        else {
            // From here until onCartLoaded replaces the lists, getItemCount reports 0.
            this.cartProducts.clear();
            this.cartTotals.clear();
            this.loadCart();
        }
    }
    
    /**
     * Requests the whole cart with an empty form body. It is called from onResume,
     * handleItemRemoved and onQuantityUpdated, and CartLoadTask gets this activity as its
     * listener.
     */
    private final void loadCart() {
        final AppUtils utils = AppUtils.instance;
        utils.showLoader(this.loader);
        final String body = new RequestEncoder().encode(new ArrayList<String>());
        new CartLoadTask(body, this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("cart") });
    }
    
    /**
     * Called on every successful cart load, empty or not, so it shows the loader again right after
     * onCartLoaded hid it.
     */
    private final void loadCredits() {
        final AppUtils utils = AppUtils.instance;
        utils.showLoader(this.loader);
        final String body = new RequestEncoder().encode(new ArrayList<String>());
        new CreditsLoadTask(body, this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("credits") });
    }
    
    /**
     * Called only from a successful onCartSummaryLoaded, so the rewards request always follows a
     * stored summary.
     */
    private final void loadRewards() {
        final AppUtils utils = AppUtils.instance;
        utils.showLoader(this.loader);
        final String body = new RequestEncoder().encode(new ArrayList<String>());
        new RewardsLoadTask(body, this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("rewards") });
    }
    
    /**
     * The right toolbar button becomes a close icon whose taps reach onClick, which goes back. The
     * left button is hidden and disabled so it takes no taps.
     */
    private final void setupToolbar() {
        this.findCachedView(R.id.toolbar_default_right_button).setOnClickListener(this);
        ((ImageButton)this.findCachedView(R.id.toolbar_default_right_button)).setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        this.findCachedView(R.id.toolbar_default_left_button).setVisibility(View.GONE);
        this.findCachedView(R.id.toolbar_default_left_button).setEnabled(false);
    }
    
    /**
     * Records coupon as appliedCoupon before the request, so a later reapplyCoupon or referral
     * submit sends it as coupon_1. When a referral code is held, that code goes first and the new
     * coupon goes as coupon_1. Without one, the new coupon goes first and coupon_1 carries the
     * empty referralCode.
     */
    private final void applyCoupon(final String coupon, final String couponNo) {
        final AppUtils utils = AppUtils.instance;
        utils.showLoader(this.loader);
        this.appliedCoupon = coupon;
        final RequestEncoder requestEncoder;
        final ArrayList<String> fields;
        if (!"".equals(this.referralCode)) {
            requestEncoder = new RequestEncoder();
            fields = new ArrayList<String>(Arrays.asList("coupon=" + this.referralCode, "coupon_no=" + couponNo, "coupon_1=" + coupon));
        }
        else {
            requestEncoder = new RequestEncoder();
            fields = new ArrayList<String>(Arrays.asList("coupon=" + coupon, "coupon_no=" + couponNo, "coupon_1=" + this.referralCode));
        }
        final String body = requestEncoder.encode(fields);
        new CouponApplyTask(body, this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("coupon") });
    }
    
    /**
     * Looks each view up once and then reuses it. A lookup that finds nothing stores null, and
     * null reads as a miss on the next call, so an absent id is searched again every time.
     */
    public View findCachedView(final int key) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        if ((view = (View)this.viewCache.get(key)) == null) {
            view = this.findViewById(key);
            this.viewCache.put(key, view);
        }
        return view;
    }
    
    /**
     * On success it stores the summary, starts the rewards request and rebinds the list so the
     * coupon row can show its credit section. On failure it only hides the loader and shows no
     * error.
     */
    @Override
    public void onCartSummaryLoaded(final CartSummary cartSummary, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            this.loadRewards();
            this.cartSummary = cartSummary;
            final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Replaces only the totals, mapping null to an empty list. Because getItemCount needs both
     * lists to be non-empty, an empty result hides every row. A failure only hides the loader.
     */
    @Override
    public void onSummaryTotalsLoaded(final ArrayList<CartTotal> totals, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            ArrayList<CartTotal> cartTotals;
            if (totals == null) {
                cartTotals = new ArrayList<CartTotal>();
            }
            else {
                cartTotals = totals;
            }
            this.cartTotals = cartTotals;
            final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * A success while products are held hands over to handleItemRemoved. A failure passes the
     * server message to AppUtils.showError along with isFinishing().
     */
    @Override
    public void onItemRemoved(final int position, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            if (this.cartProducts.size() != 0) {
                this.handleItemRemoved(position);
            }
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * A failure shows the server message. On success the list, or an empty list in place of null,
     * stays inside this method.
     */
    @Override
    public void onRewardsLoaded(ArrayList<CartReward> rewards, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            if (rewards == null) {
                rewards = new ArrayList<CartReward>();
            }
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * Ends the checkout check that the proceed button starts, and picks one of four outcomes.
     * Success with an empty message opens CartPaymentAddressPageActivity. Success with text shows
     * that text in an OK alert. A failure whose message reads "true" shows the quantity error
     * text. Any other failure goes to showError. Both alerts are made non-cancelable, so only OK
     * closes them.
     */
    @Override
    public void onCheckoutResult(final Object message, final boolean success) {
        // Re-enabling comes first so that every outcome, including the early returns, lets the
        // user tap proceed again.
        final Button proceedButton = this.proceedButton;
        if (proceedButton != null) {
            proceedButton.setEnabled(true);
        }
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        final String text;
        final Function1 dialogConfig;
        if (success) {
            if ("".equals(message)) {
                this.startActivity(new Intent(this, CartPaymentAddressPageActivity.class));
                return;
            }
            text = message.toString();
            dialogConfig = AddressRedirectDialogConfig.instance;
        }
        else {
            // message must be non-null on this path, since toString is called on it.
            if (!"true".equals(message.toString())) {
                utils.showError(message, this, this.isFinishing());
                return;
            }
            text = this.getResources().getString(R.string.cart_quantity_error_text);
            dialogConfig = QuantityErrorDialogConfig.instance;
        }
        ((AlertDialog)AndroidDialogsKt.alert(this, text, "", dialogConfig).show()).setCancelable(false);
    }
    
    /**
     * Accessor the adapter's anonymous listeners use to reach the shared loader.
     */
    public final ProgressDialog getLoader() {
        return this.loader;
    }
    
    /**
     * Central refresh point. On success it swaps in the products and totals (null becomes empty),
     * the terms data and the default tick, then rebinds the list and toggles between the list and
     * the empty-cart view. It then always requests credits and, for a non-empty cart only, resends
     * the saved coupon. A non-empty message appears last, in a non-cancelable OK alert. Example:
     * an empty cart with message "" shows the empty view, requests credits and does nothing more.
     */
    @Override
    public void onCartLoaded(ArrayList<CartProduct> products, ArrayList<CartTotal> totals, final String agreeHref, final boolean agreeChecked, final String agreeTitle, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            if (products == null) {
                products = new ArrayList<CartProduct>();
            }
            this.cartProducts = products;
            if (totals == null) {
                totals = new ArrayList<CartTotal>();
            }
            this.cartTotals = totals;
            this.agreeChecked = agreeChecked;
            // agreeHref and agreeTitle are stored as given. FooterViewHolder.bind calls length()
            // and replace with them, so they must not be null.
            this.termsUrl = agreeHref;
            this.termsTitle = agreeTitle;
            final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Only products decide this. getItemCount also needs totals, so a cart with products
            // but no totals shows the list view with no rows.
            if (this.cartProducts.isEmpty()) {
                this.findCachedView(R.id.cartRecycleView).setVisibility(View.GONE);
                this.findCachedView(R.id.emptyCart).setVisibility(View.VISIBLE);
            }
            else {
                this.findCachedView(R.id.cartRecycleView).setVisibility(View.VISIBLE);
                this.findCachedView(R.id.emptyCart).setVisibility(View.GONE);
            }
            // Runs on every successful load, before the saved coupon is resent.
            this.loadCredits();
            if (!this.cartProducts.isEmpty()) {
                this.reapplyCoupon();
            }
            if (!"".equals(message.toString())) {
                ((AlertDialog)AndroidDialogsKt.alert(this, message.toString(), "", MessageDialogConfig.instance).show()).setCancelable(false);
            }
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * Handled like onSummaryTotalsLoaded: null becomes an empty list and the list rebinds. A
     * failure here also shows the server message.
     */
    @Override
    public void onPriceTotalsLoaded(final ArrayList<CartTotal> totals, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            ArrayList<CartTotal> cartTotals;
            if (totals == null) {
                cartTotals = new ArrayList<CartTotal>();
            }
            else {
                cartTotals = totals;
            }
            this.cartTotals = cartTotals;
            final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * A successful change clears both lists and reloads the whole cart, so prices, totals and the
     * shown quantity all come from the server. The number the plus or minus button wrote into the
     * row is replaced when the row binds again.
     */
    @Override
    public void onQuantityUpdated(final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            this.cartProducts.clear();
            this.cartTotals.clear();
            this.loadCart();
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * Only the coupon page is started for a result here, with request code 1, and only resultCode
     * is checked. A resultCode of 1 applies that page's coupon_no with an empty coupon. Any other
     * result, such as backing out, sends both empty. Either way appliedCoupon becomes "". Android
     * calls this before onResume, so this coupon request goes out just before onResume's loadCart.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 1) {
            this.applyCoupon("", String.valueOf((intent != null) ? intent.getStringExtra("coupon_no") : null));
        }
        else {
            this.applyCoupon("", "");
        }
    }
    
    /**
     * Handles only the toolbar close button. A null view leaves id null, and nothing happens.
     */
    @Override
    public void onClick(final View view) {
        Integer id;
        if (view != null) {
            id = view.getId();
        }
        else {
            id = null;
        }
        if (id != null && id == R.id.toolbar_default_right_button) {
            this.onBackPressed();
        }
    }
    
    /**
     * Builds the screen once: layout, toolbar, the shared loader, the title, and the list with its
     * adapter. Loading is left to onResume, so it reruns whenever the screen returns to the front.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_cart_page);
        this.setupToolbar();
        this.loader = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
        final TextView textView = (TextView)this.findCachedView(R.id.toolbar_default_title);
        textView.setText(this.getResources().getString(R.string.cart_title));
        final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CartAdapter(this));
    }
    
    /**
     * Reloads on each return to the screen, so the cart matches the server after any page this
     * screen opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "CartPage");
        this.loadCart();
    }
    
    /**
     * Handled like the other totals callbacks: null becomes empty, the list rebinds, and a failure
     * shows the server message.
     */
    @Override
    public void onTotalsUpdated(final ArrayList<CartTotal> totals, final Object message, final boolean success) {
        final AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loader);
        if (success) {
            ArrayList<CartTotal> cartTotals;
            if (totals == null) {
                cartTotals = new ArrayList<CartTotal>();
            }
            else {
                cartTotals = totals;
            }
            this.cartTotals = cartTotals;
            final RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.cartRecycleView);
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else {
            utils.showError(message, this, this.isFinishing());
        }
    }
    
    /**
     * Holds no data of its own. It reads the activity's lists and fields on each call and redraws
     * only when a callback calls notifyDataSetChanged.
     */
    public final class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final Context context;
        
        public CartAdapter(final Context context) {
            super();
            this.context = context;
        }
        
        @Override
        public int getItemCount() {
            // All products, all totals, and two more rows, one for coupons and one for the footer,
            // but only when both lists are non-empty. Example: 2 products and 3 totals give 7
            // rows; 2 products and no totals give 0.
            return CartPageActivity.this.cartProducts.size() != 0 && CartPageActivity.this.cartTotals.size() != 0 ? CartPageActivity.this.cartProducts.size() + CartPageActivity.this.cartTotals.size() + 2 : 0;
        }
        
        // Rows: products (0), coupon section (1), totals (2), checkout footer (3)
        @Override
        public int getItemViewType(final int position) {
            // Example with 2 products and 3 totals: positions 0 and 1 are products, 2 equals the
            // product count and is the coupon row, 3 to 5 fall in the totals range 3..5, and 6
            // lies past that range and is the footer.
            final int size = CartPageActivity.this.cartProducts.size();
            int viewType = 1;
            if (position < 0 || size <= position) {
                if (position != CartPageActivity.this.cartProducts.size()) {
                    final int totalsStart = CartPageActivity.this.cartProducts.size() + 1;
                    final int totalsEnd = CartPageActivity.this.cartProducts.size() + CartPageActivity.this.cartTotals.size();
                    viewType = totalsStart > position || totalsEnd < position ? 3 : 2;
                }
            }
            else {
                viewType = 0;
            }
            return viewType;
        }
        
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Each case attaches its listeners again on every bind, because a holder is reused for
            // other items and must not keep the previous item's handlers.
            switch (holder.getItemViewType()) {
                case 0: {
                    // Product rows come first, so the adapter position is the list index.
                    final CartProduct cartProduct = CartPageActivity.this.cartProducts.get(position);
                    final ProductViewHolder productViewHolder = (ProductViewHolder)holder;
                    productViewHolder.bind(cartProduct.getImageUrl(), cartProduct.getName(), cartProduct.getBrand(), cartProduct.getOriginalPrice(), cartProduct.getDiscountPrice(), cartProduct.getTags(), cartProduct.getPrice(), cartProduct.getOptions(), cartProduct.getQuantity(), cartProduct.isInStock(), cartProduct.getPromotions(), cartProduct.getSecondaryPromotions());
                    // Tapping the row opens the product page, passing this product's id as
                    // productID.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            final Intent intent = new Intent(CartAdapter.this.getContext(), ShopProductDetailPageActivity.class);
                            intent.putExtra("productID", cartProduct.getProductId());
                            CartPageActivity.this.startActivity(intent);
                        }
                    });
                    final Button removeButton = productViewHolder.getRemoveButton();
                    if (removeButton != null) {
                        // Sends the cart id, and hands CartRemoveTask the position bound here. The
                        // loader stays up until a callback hides it.
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                AppUtils.instance.showLoader(CartPageActivity.this.getLoader());
                                final String body = new RequestEncoder().encode(new ArrayList<String>(Arrays.asList("cart_id=" + cartProduct.getCartId())));
                                new CartRemoveTask(body, CartPageActivity.this, position).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("remove") });
                            }
                        });
                    }
                    // Holds the quantity shared by the minus and plus buttons
                    final int[] quantity = new int[1];
                    final TextView qtyView = productViewHolder.getQtyView();
                    // This runs after bind set the text from the product's quantity, so the text
                    // must be a whole number. The value lives in a one-element array because the
                    // anonymous listeners cannot reassign a local int.
                    quantity[0] = Integer.parseInt(String.valueOf(qtyView != null ? qtyView.getText() : null));
                    final ImageButton minusButton = productViewHolder.getMinusButton();
                    if (minusButton != null) {
                        minusButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                // Never goes below 1. At 1 a tap keeps 1 and still sends the
                                // update; 3 becomes 2.
                                if (quantity[0] <= 1) {
                                    quantity[0] = 1;
                                }
                                else {
                                    quantity[0] = quantity[0] - 1;
                                }
                                final TextView qtyView = productViewHolder.getQtyView();
                                if (qtyView != null) {
                                    // The new number shows at once, before the server answers.
                                    // onQuantityUpdated then reloads the cart.
                                    qtyView.setText(String.valueOf(quantity[0]));
                                }
                                AppUtils.instance.showLoader(CartPageActivity.this.getLoader());
                                final String body = new RequestEncoder().encode(new ArrayList<String>(Arrays.asList("cart_id=" + cartProduct.getCartId(), "quantity=" + quantity[0])));
                                new QuantityUpdateTask(body, CartPageActivity.this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("edit") });
                            }
                        });
                    }
                    final ImageButton plusButton = productViewHolder.getPlusButton();
                    if (plusButton != null) {
                        plusButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                // A value under 1 is raised to 1; otherwise it goes up by one, so
                                // 3 becomes 4.
                                if (quantity[0] < 1) {
                                    quantity[0] = 1;
                                }
                                else {
                                    quantity[0] = quantity[0] + 1;
                                }
                                final TextView qtyView = productViewHolder.getQtyView();
                                if (qtyView != null) {
                                    qtyView.setText(String.valueOf(quantity[0]));
                                }
                                AppUtils.instance.showLoader(CartPageActivity.this.getLoader());
                                // Same edit request as the minus button. It carries the new
                                // absolute quantity, not a step.
                                final String body = new RequestEncoder().encode(new ArrayList<String>(Arrays.asList("cart_id=" + cartProduct.getCartId(), "quantity=" + quantity[0])));
                                new QuantityUpdateTask(body, CartPageActivity.this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("edit") });
                            }
                        });
                    }
                    break;
                }
                case 1: {
                    final CouponViewHolder couponViewHolder = (CouponViewHolder)holder;
                    // Refreshes the credit section from cartSummary and CartStore on each bind.
                    couponViewHolder.updateRedeemSection();
                    final Button voucherButton = couponViewHolder.getVoucherButton();
                    if (voucherButton != null) {
                        voucherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                final EditText voucherField = couponViewHolder.getVoucherField();
                                // Sends the typed voucher as the coupon with an empty coupon_no.
                                // applyCoupon records it as appliedCoupon before sending.
                                CartPageActivity.this.applyCoupon(voucherField.getText().toString(), "");
                            }
                        });
                    }
                    final Button availableCouponButton = couponViewHolder.getAvailableCouponButton();
                    if (availableCouponButton != null) {
                        availableCouponButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                final Intent intent = new Intent(CartAdapter.this.getContext(), CartCouponPageActivity.class);
                                // Request code 1; the answer comes back through onActivityResult.
                                CartPageActivity.this.startActivityForResult(intent, 1);
                            }
                        });
                    }
                    final Button referralButton = couponViewHolder.getReferralButton();
                    if (referralButton != null) {
                        referralButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                // Builds a non-cancelable dialog holding one text field prefilled
                                // with the current referralCode. The field sits in a vertical
                                // layout with 45-pixel side margins.
                                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CartPageActivity.this);
                                final LinearLayout layout = new LinearLayout(CartPageActivity.this);
                                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                builder.setTitle(CartPageActivity.this.getResources().getString(R.string.cart_enter_referral));
                                builder.setCancelable(false);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                params.setMargins(45, 0, 45, 0);
                                final EditText referralField = new EditText(CartPageActivity.this);
                                referralField.setHint(CartPageActivity.this.getResources().getString(R.string.cart_referral_code));
                                referralField.setText(CartPageActivity.this.referralCode);
                                referralField.setHintTextColor(Color.GRAY);
                                referralField.setSingleLine();
                                layout.addView(referralField, params);
                                builder.setPositiveButton(CartPageActivity.this.getResources().getString(R.string.submit_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                                        final AppUtils utils = AppUtils.instance;
                                        utils.showLoader(CartPageActivity.this.getLoader());
                                        // The typed code replaces referralCode before the request
                                        // body is built.
                                        CartPageActivity.this.referralCode = referralField.getText().toString();
                                        final RequestEncoder requestEncoder;
                                        final ArrayList<String> fields;
                                        // Example: applied "A2" and typed "R1" give coupon=R1,
                                        // coupon_no=, coupon_1=A2. Applied "A2" with nothing typed
                                        // gives coupon=A2. With no applied coupon the typed code
                                        // is sent alone, even when it is empty.
                                        if (!"".equals(CartPageActivity.this.appliedCoupon)) {
                                            if (!"".equals(CartPageActivity.this.referralCode)) {
                                                requestEncoder = new RequestEncoder();
                                                fields = new ArrayList<String>(Arrays.asList("coupon=" + CartPageActivity.this.referralCode, "coupon_no=", "coupon_1=" + CartPageActivity.this.appliedCoupon));
                                            }
                                            else {
                                                requestEncoder = new RequestEncoder();
                                                fields = new ArrayList<String>(Arrays.asList("coupon=" + CartPageActivity.this.appliedCoupon, "coupon_no="));
                                            }
                                        }
                                        else {
                                            requestEncoder = new RequestEncoder();
                                            fields = new ArrayList<String>(Arrays.asList("coupon=" + CartPageActivity.this.referralCode, "coupon_no="));
                                        }
                                        final String body = requestEncoder.encode(fields);
                                        // Saved after the body is built, so the next non-empty
                                        // cart load resends it through reapplyCoupon. Submitting
                                        // an empty field saves "", and reapplyCoupon then skips
                                        // the request.
                                        utils.setSavedCoupon(CartPageActivity.this.referralCode);
                                        new ReferralApplyTask(body, CartPageActivity.this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("coupon") });
                                    }
                                });
                                builder.setNegativeButton(CartPageActivity.this.getResources().getString(R.string.cancel_button), CancelDismissListener.instance);
                                builder.setView(layout);
                                builder.show();
                            }
                        });
                    }
                    final Button redeemButton = couponViewHolder.getRedeemButton();
                    if (redeemButton != null) {
                        redeemButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CartPageActivity.this);
                                final LinearLayout layout = new LinearLayout(CartPageActivity.this);
                                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                final Resources resources = CartPageActivity.this.getResources();
                                final Object[] formatArgs = new Object[1];
                                final CartSummary summary = CartPageActivity.this.cartSummary;
                                // The dialog title shows the summary's credit balance. Without a
                                // summary the format argument is null.
                                formatArgs[0] = summary != null ? summary.getCreditBalance() : null;
                                builder.setTitle(resources.getString(R.string.cart_credit_use_text, formatArgs));
                                builder.setCancelable(false);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                params.setMargins(45, 0, 45, 0);
                                final EditText creditField = new EditText(CartPageActivity.this);
                                creditField.setHint(CartPageActivity.this.getResources().getString(R.string.cart_credits_to_use_text));
                                creditField.setHintTextColor(Color.GRAY);
                                creditField.setSingleLine();
                                // Numeric keyboard that also allows a decimal point.
                                creditField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                layout.addView(creditField, params);
                                builder.setPositiveButton(CartPageActivity.this.getResources().getString(R.string.okay_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                                        // An input without a digit (empty, or only a decimal point)
                                        // applies 0 credits.
                                        final boolean hasInput = creditField.getText().toString().matches(".*\\d.*");
                                        // Starts at 0.0 and changes only if the summary supplies a
                                        // cap, so an input without digits sends 0.0.
                                        double maxCredits = 0.0;
                                        double credit;
                                        final CartStore store;
                                        if (hasInput) {
                                            // Any text holding a digit is parsed as a double and
                                            // stored in CartStore before the cap is checked.
                                            credit = Double.parseDouble(creditField.getText().toString());
                                            store = CartStore.instance;
                                            store.setAmount(credit);
                                            final CartSummary summary = CartPageActivity.this.cartSummary;
                                            String limit;
                                            // A missing summary, or a summary with no limit,
                                            // counts as "0.0", so any positive entry is then
                                            // capped to 0.0.
                                            if (summary == null || (limit = summary.getMaxCredits()) == null) {
                                                limit = "0.0";
                                            }
                                            // Cap the requested credit at the available amount
                                            if (credit > Double.parseDouble(limit)) {
                                                // Example: an entry of 50 with limit "30" stores and
                                                // sends 30.0, while 20 with the same limit stays
                                                // 20.0.
                                                final CartSummary summary2 = CartPageActivity.this.cartSummary;
                                                if (summary2 != null) {
                                                    final String limit2 = summary2.getMaxCredits();
                                                    if (limit2 != null) {
                                                        maxCredits = Double.parseDouble(limit2);
                                                    }
                                                }
                                                // CartStore's amount is overwritten with the capped
                                                // value, and updateRedeemSection shows that value on
                                                // the next bind.
                                                store.setAmount(maxCredits);
                                                credit = maxCredits;
                                            }
                                        }
                                        else {
                                            store = CartStore.instance;
                                            store.setAmount(maxCredits);
                                            credit = maxCredits;
                                        }
                                        AppUtils.instance.showLoader(CartPageActivity.this.getLoader());
                                        // credit is a double, so an entry of 20 goes out as
                                        // credit=20.0.
                                        final String body = new RequestEncoder().encode(new ArrayList<String>(Arrays.asList("credit=" + credit)));
                                        new CreditApplyTask(body, CartPageActivity.this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("credit") });
                                    }
                                });
                                builder.setNegativeButton(CartPageActivity.this.getResources().getString(R.string.cancel_button), CreditCancelDismissListener.instance);
                                builder.setView(layout);
                                builder.show();
                            }
                        });
                    }
                    break;
                }
                case 2: {
                    final TotalViewHolder totalViewHolder = (TotalViewHolder)holder;
                    // Totals start one past the coupon row. With 2 products, position 3 reads
                    // totals[0].
                    final CartTotal cartTotal = CartPageActivity.this.cartTotals.get(position - (CartPageActivity.this.cartProducts.size() + 1));
                    totalViewHolder.bind(cartTotal);
                    break;
                }
                case 3: {
                    final FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
                    // The footer's views are kept on the activity for onCheckoutResult and the
                    // listeners below. A later footer bind replaces them.
                    CartPageActivity.this.proceedButton = footerViewHolder.getProceedButton();
                    CartPageActivity.this.agreeCheckBox = footerViewHolder.getAgreeCheckBox();
                    // Sets visibility, the label and the stored tick before the click listeners
                    // are attached.
                    footerViewHolder.bind(CartPageActivity.this.termsTitle, CartPageActivity.this.termsUrl, CartPageActivity.this.agreeChecked);
                    final CheckBox agreeCheckBox = CartPageActivity.this.agreeCheckBox;
                    if (agreeCheckBox != null) {
                        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                // Mirrors the box into agreeChecked so the next rebind of the
                                // footer restores the user's choice.
                                final CheckBox box = CartPageActivity.this.agreeCheckBox;
                                CartPageActivity.this.agreeChecked = box != null && box.isChecked();
                            }
                        });
                    }
                    final Button proceedButton = footerViewHolder.getProceedButton();
                    if (proceedButton == null) {
                        break;
                    }
                    proceedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            final CheckBox box = CartPageActivity.this.agreeCheckBox;
                            // Checkout is allowed once the terms are accepted or when no terms are shown
                            if ((box != null && box.isChecked()) || CartPageActivity.this.termsTitle.length() == 0) {
                                final Button button = CartPageActivity.this.proceedButton;
                                if (button != null) {
                                    // Stays disabled until onCheckoutResult re-enables it, so
                                    // repeated taps cannot start a second check while one is
                                    // running.
                                    button.setEnabled(false);
                                }
                                final String body = new RequestEncoder().encode(new ArrayList<String>());
                                // Checkout check with an empty body; the task gets this activity
                                // as its listener.
                                new CheckoutValidateTask(body, CartPageActivity.this).execute(new String[] { "https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("validate") });
                            }
                            else {
                                // Terms are shown but not ticked: a non-cancelable warning with
                                // one OK button, and no request is sent.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(CartAdapter.this.getContext());
                                builder.setCancelable(false);
                                builder.setMessage(CartPageActivity.this.getResources().getString(R.string.register_warning_2));
                                builder.setPositiveButton(CartPageActivity.this.getResources().getString(R.string.okay_button), ProceedWarningDismissListener.instance);
                                builder.show();
                            }
                        }
                    });
                    break;
                }
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                // The default branch covers view type 3, the checkout footer, and types 0, 1 and 2
                // have their own cases. Product and footer holders get the adapter's context for
                // loading images and starting activities.
                default: {
                    final CartPageActivity activity = CartPageActivity.this;
                    final Context context = this.context;
                    final View view = activity.getLayoutInflater().inflate(R.layout.cell_cart_next, parent, false);
                    viewHolder = activity.new FooterViewHolder(context, view);
                    break;
                }
                case 1: {
                    final CartPageActivity activity = CartPageActivity.this;
                    final View view = activity.getLayoutInflater().inflate(R.layout.cell_cart_coupon, parent, false);
                    viewHolder = activity.new CouponViewHolder(view);
                    break;
                }
                case 0: {
                    final CartPageActivity activity = CartPageActivity.this;
                    final Context context = this.context;
                    final View view = activity.getLayoutInflater().inflate(R.layout.cell_cart_product, parent, false);
                    viewHolder = activity.new ProductViewHolder(context, view);
                    break;
                }
                case 2: {
                    final CartPageActivity activity = CartPageActivity.this;
                    final View view = activity.getLayoutInflater().inflate(R.layout.cell_order_total, parent, false);
                    viewHolder = activity.new TotalViewHolder(view);
                    break;
                }
            }
            return viewHolder;
        }
        
        public final Context getContext() {
            return this.context;
        }
    }
    
    /**
     * Looks up each child view once, in the constructor. An id missing from the layout leaves the
     * field null, and most uses check for null before touching a view.
     */
    private final class ProductViewHolder extends RecyclerView.ViewHolder
    {
        private final Context context;
        private final ConstraintLayout productContainer;
        private final ImageView productImage;
        private final TextView productName;
        private final TextView brandView;
        private final TextView originalPriceView;
        private final TextView discountPriceView;
        private final TextView priceView;
        private final TextView optionView;
        private final LinearLayout promotionLayout;
        private final ImageButton minusButton;
        private final TextView qtyView;
        private final ImageButton plusButton;
        private final Button removeButton;
        
        public ProductViewHolder(final Context context, final View view) {
            super(view);
            this.context = context;
            this.productContainer = (ConstraintLayout)this.itemView.findViewById(R.id.cartProductConstraintLayout);
            this.productImage = (ImageView)this.itemView.findViewById(R.id.cartImage);
            this.productName = (TextView)this.itemView.findViewById(R.id.cartProductName);
            this.priceView = (TextView)this.itemView.findViewById(R.id.cartPrice);
            this.brandView = (TextView)this.itemView.findViewById(R.id.cartBrand);
            this.originalPriceView = (TextView)this.itemView.findViewById(R.id.cartOriginalPrice);
            this.discountPriceView = (TextView)this.itemView.findViewById(R.id.cartDiscountPrice);
            this.promotionLayout = (LinearLayout)this.itemView.findViewById(R.id.cartPromotionView);
            this.minusButton = (ImageButton)this.itemView.findViewById(R.id.cartMinusButton);
            this.qtyView = (TextView)this.itemView.findViewById(R.id.cartQty);
            this.plusButton = (ImageButton)this.itemView.findViewById(R.id.cartPlusButton);
            this.optionView = (TextView)this.itemView.findViewById(R.id.cartOption);
            this.removeButton = (Button)this.itemView.findViewById(R.id.cartRemove);
        }
        
        public final Button getRemoveButton() {
            return this.removeButton;
        }
        
        /**
         * Fills one product row. Holders are reused, so every field is set or cleared on each
         * bind. The literal text "null" from the server shows as empty, and "&AMP;" is turned into
         * "&" before formatText.
         */
        public final void bind(final String imageUrl, final String name, final String brand, final String originalPrice, final String discountPrice, final ArrayList<String> tags, final String price, final ArrayList<CartProductOption> options, final String quantity, final Boolean inStock, final ArrayList<ProductPromotion> promotions, final ArrayList<ProductPromotion> secondaryPromotions) {
            final Button removeButton = this.removeButton;
            if (removeButton != null) {
                // setPaintFlags replaces every paint flag, so the remove label ends up with
                // underline only.
                removeButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (!"null".equals(name)) {
                final TextView productName = this.productName;
                if (productName != null) {
                    // Name and brand go through formatText after the upper-case "&AMP;" is turned
                    // into "&". Prices and quantity are shown as received.
                    productName.setText(AppUtils.instance.formatText(name != null ? name.replace("&AMP;", "&") : null));
                }
            }
            else {
                final TextView productName = this.productName;
                if (productName != null) {
                    productName.setText("");
                }
            }
            if (!"null".equals(brand)) {
                final TextView brandView = this.brandView;
                if (brandView != null) {
                    brandView.setText(AppUtils.instance.formatText(brand != null ? brand.replace("&AMP;", "&") : null));
                }
            }
            else {
                final TextView brandView = this.brandView;
                if (brandView != null) {
                    brandView.setText("");
                }
            }
            if (!"null".equals(originalPrice)) {
                final TextView originalPriceView = this.originalPriceView;
                if (originalPriceView != null) {
                    originalPriceView.setText(originalPrice);
                }
            }
            else {
                final TextView originalPriceView = this.originalPriceView;
                if (originalPriceView != null) {
                    originalPriceView.setText("");
                }
            }
            if (!"null".equals(discountPrice)) {
                final TextView discountPriceView = this.discountPriceView;
                if (discountPriceView != null) {
                    discountPriceView.setText(discountPrice);
                }
            }
            else {
                final TextView discountPriceView = this.discountPriceView;
                if (discountPriceView != null) {
                    discountPriceView.setText("");
                }
            }
            if (!"null".equals(price)) {
                final TextView priceView = this.priceView;
                if (priceView != null) {
                    priceView.setText(price);
                }
            }
            else {
                final TextView priceView = this.priceView;
                if (priceView != null) {
                    priceView.setText("");
                }
            }
            if (!"null".equals(quantity)) {
                final TextView qtyView = this.qtyView;
                if (qtyView != null) {
                    qtyView.setText(quantity);
                }
            }
            else {
                final TextView qtyView = this.qtyView;
                if (qtyView != null) {
                    qtyView.setText("");
                }
            }
            // options must be non-null. Each option adds "name: value" and a newline, and dropLast
            // removes the final newline. Example: Size M and Colour Red give two lines, and no
            // options give "".
            final int optionCount = options.size();
            String optionText = "";
            for (int i = 0; i < optionCount; ++i) {
                optionText = optionText + options.get(i).getName() + ": " + options.get(i).getValue() + "\n";
            }
            final String trimmedOptions = StringsKt.dropLast(optionText, 1);
            final TextView optionView = this.optionView;
            if (optionView != null) {
                optionView.setText(trimmedOptions);
            }
            final LinearLayout promotionLayout = this.promotionLayout;
            if (promotionLayout != null) {
                // Hidden and emptied first so that a reused row drops the previous product's
                // promotion buttons. It becomes visible again only when a promotion list is
                // non-empty.
                promotionLayout.setVisibility(View.INVISIBLE);
            }
            if (promotionLayout != null) {
                promotionLayout.removeAllViews();
            }
            // Out-of-stock products get a red border
            if (!inStock) {
                final GradientDrawable gradientDrawable = new GradientDrawable();
                // Stroke width is 10 pixels. An in-stock product sets the background to null so a
                // reused row loses the border.
                gradientDrawable.setStroke(10, Color.RED);
                final ConstraintLayout productContainer = this.productContainer;
                if (productContainer != null) {
                    productContainer.setBackground(gradientDrawable);
                }
            }
            else {
                final ConstraintLayout productContainer = this.productContainer;
                if (productContainer != null) {
                    productContainer.setBackground(null);
                }
            }
            // promotions and secondaryPromotions must be non-null. Entries with an empty title get
            // no button, yet the layout still turns visible whenever its list is non-empty.
            if (!promotions.isEmpty()) {
                final int promotionCount = promotions.size();
                for (int i = 0; i < promotionCount; ++i) {
                    if (!"".equals(promotions.get(i).getTitle())) {
                        final AppUtils utils = AppUtils.instance;
                        // Primary promotions pass true to createPromoButton and secondary ones
                        // pass false. Title and value go through String.valueOf, so a null becomes
                        // "null".
                        final Button promoButton = utils.createPromoButton(String.valueOf(promotions.get(i).getTitle()), String.valueOf(promotions.get(i).getValue()), this.context, true);
                        promoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                final Object tag = promoButton.getTag();
                                // A missing tag or text reaches openPromotion as an empty string.
                                final String tagText = (tag == null ? "" : tag).toString();
                                final CharSequence text = promoButton.getText();
                                AppUtils.instance.openPromotion(CartPageActivity.this, tagText, (text != null ? text : "").toString());
                            }
                        });
                        // Each button fills the width and is 23 dp high, converted to pixels.
                        // Primary buttons get 5-pixel margins above and below; secondary ones only
                        // above.
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)utils.dpToPx(this.context, 23.0f));
                        layoutParams.setMargins(0, 5, 0, 5);
                        promoButton.setLayoutParams(layoutParams);
                        if (promotionLayout != null) {
                            promotionLayout.addView(promoButton);
                        }
                    }
                }
                if (promotionLayout != null) {
                    promotionLayout.setVisibility(View.VISIBLE);
                }
            }
            if (!secondaryPromotions.isEmpty()) {
                final int promotionCount = secondaryPromotions.size();
                for (int j = 0; j < promotionCount; ++j) {
                    if (!"".equals(secondaryPromotions.get(j).getTitle())) {
                        final AppUtils utils = AppUtils.instance;
                        final Button promoButton = utils.createPromoButton(String.valueOf(secondaryPromotions.get(j).getTitle()), String.valueOf(secondaryPromotions.get(j).getValue()), this.context, false);
                        promoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                final Object tag = promoButton.getTag();
                                final String tagText = (tag == null ? "" : tag).toString();
                                final CharSequence text = promoButton.getText();
                                AppUtils.instance.openPromotion(CartPageActivity.this, tagText, (text != null ? text : "").toString());
                            }
                        });
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)utils.dpToPx(this.context, 23.0f));
                        layoutParams.setMargins(0, 5, 0, 0);
                        promoButton.setLayoutParams(layoutParams);
                        if (promotionLayout != null) {
                            promotionLayout.addView(promoButton);
                        }
                    }
                }
                if (promotionLayout != null) {
                    promotionLayout.setVisibility(View.VISIBLE);
                }
            }
            // An empty URL starts no image load and clears the image a reused row still shows.
            if (!"".equals(imageUrl)) {
                final RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(imageUrl);
                final ImageView productImage = this.productImage;
                requestBuilder.into(productImage);
            }
            else {
                Glide.with(this.context).clear(this.productImage);
            }
            // Strike through the original price when a discount price is shown
            if (!"".equals(discountPrice) && !"false".equals(discountPrice) && !"null".equals(discountPrice)) {
                final TextView originalPriceView = this.originalPriceView;
                if (originalPriceView != null) {
                    // Sets strike-through as the only paint flag. A discount of "", "false" or
                    // "null" counts as none: the discount text is cleared and the flags reset to
                    // 0, so a reused row loses the line.
                    originalPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            else {
                final TextView discountPriceView = this.discountPriceView;
                if (discountPriceView != null) {
                    discountPriceView.setText("");
                }
                final TextView originalPriceView = this.originalPriceView;
                if (originalPriceView != null) {
                    originalPriceView.setPaintFlags(0);
                }
            }
        }
        
        public final ImageButton getMinusButton() {
            return this.minusButton;
        }
        
        public final ImageButton getPlusButton() {
            return this.plusButton;
        }
        
        public final TextView getQtyView() {
            return this.qtyView;
        }
    }
    
    /**
     * Holds the coupon row's views. The adapter attaches the listeners and calls
     * updateRedeemSection on every bind.
     */
    private final class CouponViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Field initializers run after super(view), so itemView is already set when these lookups
         * happen.
         */
        private final EditText voucherField = (EditText)this.itemView.findViewById(R.id.voucherField);
        private final Button voucherButton = (Button)this.itemView.findViewById(R.id.voucherButton);
        private final Button redeemButton = (Button)this.itemView.findViewById(R.id.redeemButton);
        private Button referralButton = (Button)this.itemView.findViewById(R.id.referralButton);
        private final TextView redeemPointsView = (TextView)this.itemView.findViewById(R.id.redeemPoints);
        private final Button availableCouponButton = (Button)this.itemView.findViewById(R.id.availableCouponButton);
        private final TextView redeemTitleView = (TextView)this.itemView.findViewById(R.id.redeemTitle);
        
        public CouponViewHolder(final View view) {
            super(view);
        }
        
        public final Button getAvailableCouponButton() {
            return this.availableCouponButton;
        }
        
        public final Button getRedeemButton() {
            return this.redeemButton;
        }
        
        public final Button getReferralButton() {
            return this.referralButton;
        }
        
        public final Button getVoucherButton() {
            return this.voucherButton;
        }
        
        public final EditText getVoucherField() {
            return this.voucherField;
        }
        
        /**
         * The credit section shows only once a cart summary has loaded. Its text uses the amount
         * in CartStore, so 12.5 gives "12.5" in cart_use_credits. An amount of exactly 0.0
         * swaps in the no-credits text.
         */
        public final void updateRedeemSection() {
            if (CartPageActivity.this.cartSummary != null) {
                final TextView redeemPointsView = this.redeemPointsView;
                if (redeemPointsView != null) {
                    redeemPointsView.setVisibility(View.VISIBLE);
                }
                final Button redeemButton = this.redeemButton;
                if (redeemButton != null) {
                    redeemButton.setVisibility(View.VISIBLE);
                }
                final TextView redeemTitleView = this.redeemTitleView;
                if (redeemTitleView != null) {
                    redeemTitleView.setVisibility(View.VISIBLE);
                }
                if (redeemPointsView != null) {
                    redeemPointsView.setText(CartPageActivity.this.getResources().getString(R.string.cart_use_credits, String.valueOf(CartStore.instance.getAmount())));
                }
                if (CartStore.instance.getAmount() == 0.0) {
                    if (redeemPointsView != null) {
                        redeemPointsView.setText(CartPageActivity.this.getResources().getString(R.string.cart_no_credits));
                    }
                }
            }
            else {
                final TextView redeemPointsView = this.redeemPointsView;
                if (redeemPointsView != null) {
                    redeemPointsView.setVisibility(View.GONE);
                }
                final Button redeemButton = this.redeemButton;
                if (redeemButton != null) {
                    redeemButton.setVisibility(View.GONE);
                }
                final TextView redeemTitleView = this.redeemTitleView;
                if (redeemTitleView != null) {
                    redeemTitleView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private final class TotalViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleView = (TextView)this.itemView.findViewById(R.id.totalTitle);
        private final TextView valueView = (TextView)this.itemView.findViewById(R.id.totalValue);
        
        public TotalViewHolder(final View view) {
            super(view);
        }
        
        public final void bind(final CartTotal cartTotal) {
            // Only a title exactly equal to "Total" is drawn bold. Both fonts are set on every
            // bind because holders are reused across total rows.
            if ("Total".equals(cartTotal.getTitle())) {
                final TextView titleView = this.titleView;
                if (titleView != null) {
                    titleView.setTypeface(ResourcesCompat.getFont(CartPageActivity.this, R.font.roboto_bold));
                }
                final TextView valueView = this.valueView;
                if (valueView != null) {
                    valueView.setTypeface(ResourcesCompat.getFont(CartPageActivity.this, R.font.roboto_bold));
                }
            }
            else {
                final TextView titleView = this.titleView;
                if (titleView != null) {
                    titleView.setTypeface(ResourcesCompat.getFont(CartPageActivity.this, R.font.roboto));
                }
                final TextView valueView = this.valueView;
                if (valueView != null) {
                    valueView.setTypeface(ResourcesCompat.getFont(CartPageActivity.this, R.font.roboto));
                }
            }
            final TextView titleView = this.titleView;
            if (titleView != null) {
                titleView.setText(cartTotal.getTitle());
            }
            final TextView valueView = this.valueView;
            if (valueView != null) {
                valueView.setText(cartTotal.getValue());
            }
        }
    }
    
    /**
     * Holds the checkout footer's views. The adapter reads the button and checkbox from it after
     * each bind.
     */
    private final class FooterViewHolder extends RecyclerView.ViewHolder
    {
        private final Button proceedButton;
        private final CheckBox agreeCheckBox;
        private final TextView tncLabel;
        private Context context;
        
        public FooterViewHolder(final Context context, final View view) {
            super(view);
            this.context = context;
            this.proceedButton = (Button)this.itemView.findViewById(R.id.proceedButton);
            this.agreeCheckBox = (CheckBox)this.itemView.findViewById(R.id.agreeCheckbox);
            this.tncLabel = (TextView)this.itemView.findViewById(R.id.tncLabel);
        }
        
        public final Context getContext() {
            return this.context;
        }
        
        public final CheckBox getAgreeCheckBox() {
            return this.agreeCheckBox;
        }
        
        public final Button getProceedButton() {
            return this.proceedButton;
        }
        
        public final void bind(final String title, final String url, final boolean checked) {
            // An empty title hides the label and the checkbox, which matches the proceed rule that
            // allows checkout when no terms are shown.
            if (title.length() == 0) {
                final TextView tncLabel = this.tncLabel;
                if (tncLabel != null) {
                    tncLabel.setVisibility(View.GONE);
                }
                final CheckBox agreeCheckBox = this.agreeCheckBox;
                if (agreeCheckBox != null) {
                    agreeCheckBox.setVisibility(View.GONE);
                }
            }
            else {
                final TextView tncLabel = this.tncLabel;
                if (tncLabel != null) {
                    tncLabel.setVisibility(View.VISIBLE);
                }
                final CheckBox agreeCheckBox = this.agreeCheckBox;
                if (agreeCheckBox != null) {
                    agreeCheckBox.setVisibility(View.VISIBLE);
                }
            }
            final TextView tncLabel = this.tncLabel;
            if (tncLabel != null) {
                tncLabel.setMovementMethod(LinkMovementMethod.getInstance());
            }
            final String string = CartPageActivity.this.getResources().getString(R.string.sasa_tnc_2);
            // The template's %1 is filled with the url and %2 with the title.
            final String label = string.replace("%1", url).replace("%2", title);
            final Spannable text = new SpannableString(label);
            // The blue span starts at the raw template's length minus 3, counted before the
            // placeholders were filled, and runs to the end of the filled label.
            text.setSpan(new ForegroundColorSpan(Color.BLUE), CartPageActivity.this.getResources().getString(R.string.sasa_tnc_2).length() - 3, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tncLabel != null) {
                tncLabel.setText(text);
            }
            if (tncLabel != null) {
                // Tapping the label opens CartTermsActivity with the same url and title, using the
                // context given to this holder.
                tncLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final Intent intent = new Intent(FooterViewHolder.this.getContext(), CartTermsActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        FooterViewHolder.this.getContext().startActivity(intent);
                    }
                });
            }
            final CheckBox agreeCheckBox = this.agreeCheckBox;
            if (agreeCheckBox != null) {
                // The tick comes from agreeChecked, which onCartLoaded sets and the checkbox
                // listener keeps updated.
                agreeCheckBox.setChecked(checked);
            }
        }
    }
}

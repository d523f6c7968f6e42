/*
 * Shows the details of one past order and lets the user send its products back to the cart.
 * onCreate reads the order and document ids from the intent, titles the toolbar with the document
 * id, sends the order-detail request and attaches the list adapter. The result returns through
 * onOrderDetailResult, which stores the order and its products and refreshes the list. The adapter
 * reads the activity's order and products fields directly to draw a header row, one row per
 * product, a totals row and a buy-all button row. Reorder requests report back through
 * onCartResult, and all requests share one loading dialog.
 */
package com.belriro.shop.sasamalaysia.controller.account.orders;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.constants.SelectButtonViewHolder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;
import com.belriro.shop.sasamalaysia.network.api.cart.ReorderListener;
import com.belriro.shop.sasamalaysia.network.api.cart.ReorderTask;
import com.belriro.shop.sasamalaysia.network.api.orders.OrderDetailListener;
import com.belriro.shop.sasamalaysia.network.api.orders.OrderDetailTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Acts as its own toolbar click listener, order-detail listener and reorder listener, so every
 * network result lands back in this activity.
 */
public final class AccountOrderDetailPageActivity extends AppCompatActivity implements View.OnClickListener, OrderDetailListener, ReorderListener {
    /**
     * Sent as order_id in the detail and reorder requests; stays "" when the intent has no orderID
     * extra.
     */
    private String orderId;
    /**
     * Only used to build the toolbar title.
     */
    private String docId;
    /**
     * Lazily created map from view id to the view found for it, filled by findCachedView.
     */
    private HashMap viewCache;
    /**
     * Created in onCreate before any request starts. It is shown before each request and hidden
     * when each result arrives or the activity is destroyed.
     */
    public ProgressDialog loadingDialog;
    /**
     * Stays null until a successful detail result; while it is null the adapter reports zero rows.
     */
    private UserSession.Order order = null;
    /**
     * Replaced as a whole by the detail result. Product row p shows element p - 1, and quantity
     * edits on a row are written into these objects.
     */
    private ArrayList<UserSession.OrderProduct> products;

    public AccountOrderDetailPageActivity() {
        orderId = "";
        docId = "";
        products = new ArrayList();
    }

    /**
     * Posts the session token and order id as the request body to the orderInfo route from the app
     * config; the response comes back to onOrderDetailResult. loadingDialog must already exist,
     * which is why onCreate builds it first.
     */
    private final void loadOrderDetails() {
        AppUtils utils = AppUtils.instance;
        utils.showLoader(loadingDialog);
        String body = new RequestEncoder()
                .encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken(), "order_id=" + orderId}));
        new OrderDetailTask(body, this)
                .execute(new String[]{"https://shop.retailer.example/index.php?route=app/"
                + AppConfig.settings.getRoutes().get("orderInfo")});
    }

    /**
     * Wires the left toolbar button to onClick for back navigation, and hides and disables the
     * right button, which this page does not use.
     */
    private final void setupToolbar() {
        findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    /**
     * Looks each id up with findViewById once and returns the stored view afterwards. A missing
     * view is stored as null, so the next call for that id searches again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Gives the adapter's click listeners access to the shared dialog.
     */
    public final ProgressDialog getLoader() {
        return this.loadingDialog;
    }

    @Override
    public void onOrderDetailResult(UserSession.Order orderDetail, Object message, boolean success) {
        AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loadingDialog);
        if (success) {
            this.order = orderDetail;
            ArrayList<UserSession.OrderProduct> list = orderDetail.getProducts();
            // Throws NullPointerException if the order carries no product list.
            Objects.requireNonNull(list);
            products = list;
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.myOrderDetailRecycleView);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            utils.showError(message, this, isFinishing());
        }
    }

    @Override
    public void onCartResult(Object message, boolean success) {
        AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loadingDialog);
        if (success) {
            AlertDialog alertDialog;
            // The message "failed" with a true flag shows a modal alert. Its only button, added by
            // AlertDialogConfigurator, is an OK that does nothing further, and
            // setCancelable(false) keeps back presses and outside taps from closing it.
            if ("failed".equals(message)) {
                String notExistText = getResources().getString(R.string.product_not_exist_text);
                alertDialog = AndroidDialogsKt.alert(this, notExistText, "", AlertDialogConfigurator.instance).show();
                alertDialog.setCancelable(false);
            } else {
                // "success" needs R.drawable.ic_cart to resolve, or a NullPointerException is
                // thrown. Any other value with success true shows nothing.
                if ("success".equals(message)) {
                    String addedText = getResources().getString(R.string.added_to_cart_alert);
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_cart);
                    if (drawable != null) {
                        utils.showAlert(this, addedText, drawable);
                    } else {
                        throw new NullPointerException();
                    }
                }
            }
        } else {
            utils.showError(message, this, isFinishing());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right, mirroring the enter-from-right transition set in onCreate.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }
        if (viewId != null && viewId.intValue() == R.id.toolbar_default_left_button) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_order_detail_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        loadingDialog = AndroidDialogsKt.indeterminateProgressDialog(this, getResources().getString(R.string.loading_title), "", null);
        String orderIdExtra = getIntent().getStringExtra("orderID");
        // Missing extras become "", so the request still sends order_id= with an empty value and
        // the title reads "Order ID ".
        orderId = orderIdExtra == null ? "" : orderIdExtra;
        String docIdExtra = getIntent().getStringExtra("docID");
        docId = docIdExtra != null ? docIdExtra : "";
        String title = "Order ID " + docId;
        TextView titleView = (TextView) findCachedView(R.id.toolbar_default_title);
        titleView.setText(title);
        setupToolbar();
        loadOrderDetails();
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.myOrderDetailRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new OrderDetailAdapter(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils utils = AppUtils.instance;
        utils.hideLoader(this.loadingDialog);
    }

    /**
     * Row layout with n products: position 0 is the header, 1 to n are products, n + 1 is the
     * totals and n + 2 is the buy-all button. For example, with 2 products there are 5 rows, with
     * the totals at 3 and the button at 4.
     */
    final class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        @Override
        public int getItemCount() {
            if (AccountOrderDetailPageActivity.this.order != null) {
                return AccountOrderDetailPageActivity.this.products.size() + 3;
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (AccountOrderDetailPageActivity.this.order != null && position != 0) {
                if (position == AccountOrderDetailPageActivity.this.products.size() + 1) {
                    return 2;
                }
                if (position == AccountOrderDetailPageActivity.this.products.size() + 2) {
                    return 3;
                }
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            if (viewType != 0) {
                if (viewType != 1) {
                    if (viewType != 2) {
                        if (viewType == 3) {

                            SelectButtonViewHolder selectButtonViewHolder = (SelectButtonViewHolder) holder;
                            Resources resources = AccountOrderDetailPageActivity.this.getResources();
                            String buyAllText = resources.getString(R.string.buy_all_text);
                            selectButtonViewHolder.setButtonText(buyAllText);
                            Button button = selectButtonViewHolder.getButton();
                            if (button != null) {
                                // One press sends a separate reorder request for each product,
                                // each with that product's current quantity, including edits made
                                // with the row buttons. With 3 products, 3 ReorderTasks start and
                                // onCartResult runs 3 times, each time hiding the loader.
                                button.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public final void onClick(View view) {
                                        int size = AccountOrderDetailPageActivity.this.products.size();
                                        int index = 0;
                                        while (true) {
                                            if (index >= size) {
                                                return;
                                            }
                                            AppUtils.instance.showLoader(AccountOrderDetailPageActivity.this.getLoader());
                                            String body = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"order_id=" + AccountOrderDetailPageActivity.this.orderId, "order_product_id=" + AccountOrderDetailPageActivity.this.products.get(index).getOrderProductId(), "quantity=" + AccountOrderDetailPageActivity.this.products.get(index).getQuantity()}));
                                            new ReorderTask(body, AccountOrderDetailPageActivity.this).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("reorder")});
                                            ++index;
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        OrderTotalsHolder orderTotalsHolder = (OrderTotalsHolder) holder;
                        UserSession.Order order = AccountOrderDetailPageActivity.this.order;
                        // Totals come from the loaded order, and bindTotals iterates over the list
                        // it is given.
                        orderTotalsHolder.bindTotals(order != null ? order.getTotals() : null);
                    }
                } else {
                    // Product rows start at position 1, so the header offset is removed here.
                    UserSession.OrderProduct orderProduct = AccountOrderDetailPageActivity.this.products.get(position - 1);
                    final OrderProductHolder orderProductHolder = (OrderProductHolder) holder;
                    // The option argument is always "" here. Binding runs before the quantity is
                    // read below, so the counter starts from this product's quantity and not from
                    // a value left in a recycled row.
                    orderProductHolder.bindProduct(orderProduct.getBrand(), orderProduct.getPrice(), orderProduct.getName(), orderProduct.getOrderedQuantity(), "", orderProduct.getQuantity());
                    // Holds this row's counter. The minus and plus listeners share it, so each
                    // press builds on the last.
                    final Ref.IntRef quantity = new Ref.IntRef();
                    TextView textView = orderProductHolder.getQuantityView();
                    // A text that is not a whole number counts as 0, which the buttons raise to 1.
                    // Examples are the "" that bindProduct sets for a "null" quantity, or "null"
                    // when quantityView is missing.
                    Integer shownQuantity = StringsKt.toIntOrNull(String.valueOf(textView != null ? textView.getText() : null));
                    quantity.element = shownQuantity != null ? shownQuantity : 0;
                    ImageButton imageButton = orderProductHolder.getMinusButton();
                    if (imageButton != null) {
                        imageButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view) {
                                // Never goes below 1: 3 becomes 2, 1 stays 1 and 0 becomes 1. The
                                // new value is shown and written back to the product, so a later
                                // reorder sends it.
                                int current = quantity.element;
                                if (current <= 1) {
                                    quantity.element = 1;
                                } else {
                                    quantity.element = current - 1;
                                }
                                TextView quantityView = orderProductHolder.getQuantityView();
                                if (quantityView != null) {
                                    quantityView.setText(String.valueOf(quantity.element));
                                }
                                orderProduct.setQuantity(String.valueOf(quantity.element));

                            }
                        });
                    }
                    imageButton = orderProductHolder.getAddButton();
                    if (imageButton != null) {
                        imageButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view) {
                                // A counter below 1 jumps to 1; otherwise it rises by one, so 0
                                // becomes 1 and 2 becomes 3.
                                int current = quantity.element;
                                if (current < 1) {
                                    quantity.element = 1;
                                } else {
                                    quantity.element = current + 1;
                                }
                                TextView quantityView = orderProductHolder.getQuantityView();
                                if (quantityView != null) {
                                    quantityView.setText(String.valueOf(quantity.element));
                                }
                                orderProduct.setQuantity(String.valueOf(quantity.element));

                            }
                        });
                    }
                    Button addToCartButton = orderProductHolder.getAddToCartButton();
                    if (addToCartButton != null) {
                        addToCartButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view) {
                                // Reorders just this product with the quantity stored on it, which
                                // reflects any minus or plus presses; the result goes to
                                // onCartResult.
                                AppUtils.instance.showLoader(AccountOrderDetailPageActivity.this.getLoader());
                                String body = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"order_id=" + AccountOrderDetailPageActivity.this.orderId, "order_product_id=" + orderProduct.getOrderProductId(), "quantity=" + orderProduct.getQuantity()}));
                                new ReorderTask(body, AccountOrderDetailPageActivity.this).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("reorder")});
                            }
                        });
                    }
                }
            } else {
                OrderHeaderHolder orderHeaderHolder = (OrderHeaderHolder) holder;
                // The header values are null while no order is loaded, and string concatenation in
                // bindHeader then shows the word null.
                UserSession.Order order = AccountOrderDetailPageActivity.this.order;
                String shipping = order != null ? order.getShipping() : null;
                String orderNumber = order != null ? order.getOrderId() : null;
                String date = order != null ? order.getDate() : null;
                orderHeaderHolder.bindHeader(shipping, orderNumber, date);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType != 0) {
                if (viewType != 2) {
                    if (viewType != 3) {
                        View view = LayoutInflater.from(this.context).inflate(R.layout.cell_order_detail_products, viewGroup, false);
                        return new OrderProductHolder(view);
                    }
                    Context context = this.context;
                    View view = LayoutInflater.from(context).inflate(R.layout.cell_reusable_select_button, viewGroup, false);
                    return new SelectButtonViewHolder(context, view);
                }
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_order_detail_totals, viewGroup, false);
                return new OrderTotalsHolder(view);
            }
            View view = LayoutInflater.from(this.context).inflate(R.layout.cell_order_detail_0, viewGroup, false);
            return new OrderHeaderHolder(view);
        }

        public OrderDetailAdapter(Context context) {
            super();
            this.context = context;
        }
    }

    /**
     * Caches the three header labels; any label missing from the layout stays null and is skipped.
     */
    private final class OrderHeaderHolder
    extends RecyclerView.ViewHolder {
        private final TextView dateLabel;
        private final TextView orderIdLabel;
        private final TextView shippingLabel;

        public final void bindHeader(String shipping, String orderNumber, String date) {
            TextView textView = this.shippingLabel;
            if (textView != null) {
                textView.setText(shipping);
            }
            // Adds fixed prefixes, so order number 42 shows as "Order ID: 42" and the date follows
            // "Date: ".
            String orderIdText = "Order ID: " + orderNumber;
            String dateText = "Date: " + date;
            textView = this.orderIdLabel;
            if (textView != null) {
                textView.setText(orderIdText);
            }
            textView = this.dateLabel;
            if (textView != null) {
                textView.setText(dateText);
            }
        }

        public OrderHeaderHolder(View view) {
            super(view);
            this.shippingLabel = (TextView) view.findViewById(R.id.cell_order_detail_shipping_label);
            this.orderIdLabel = (TextView) view.findViewById(R.id.cell_order_detail_orderid_label);
            this.dateLabel = (TextView) view.findViewById(R.id.cell_order_detail_date_label);
        }
    }

    /**
     * Shows the totals as two aligned columns, with titles in one view and amounts in the other.
     */
    private final class OrderTotalsHolder extends RecyclerView.ViewHolder {
        private final TextView priceView;
        private final TextView titleView;


        /**
         * Line i of each column comes from the same total, so titles and values stay paired. For
         * example, Sub-Total 10 and Total 12 give "Sub-Total\nTotal" and "10\n12". An empty list
         * leaves both texts empty.
         */
        public final void bindTotals(ArrayList<CartStore.CartTotal> totals) {
            int size = totals.size();
            String titles = "";
            String values = "";
            for (int i = 0; i < size; i++) {
                titles = titles + totals.get(i).getTitle() + "\n";
                values = values + totals.get(i).getValue() + "\n";
            }
            // Drop the trailing line break
            String titleText = StringsKt.dropLast(titles, 1);
            String valueText = StringsKt.dropLast(values, 1);
            TextView textView = this.titleView;
            if (textView != null) {
                textView.setText(titleText);
            }
            textView = this.priceView;
            if (textView != null) {
                textView.setText(valueText);
            }
        }

        public OrderTotalsHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.cell_order_detail_title);
            this.priceView = (TextView) view.findViewById(R.id.cell_order_detail_price);
        }
    }

    /**
     * Holds the product row views; the quantity view and the three buttons are exposed for the
     * adapter's listeners.
     */
    final class OrderProductHolder extends RecyclerView.ViewHolder {
        private final TextView brandView;
        private final Button addToCartButton;
        private final TextView nameView;
        private final ImageButton minusButton;
        private final ImageButton addButton;

        private final TextView optionView;
        private final TextView priceView;
        private final TextView qtyView;

        private final TextView quantityView;

        /**
         * Each argument equal to the text "null" is shown as empty. Brand, name and option pass
         * through AppUtils.formatText, while price and quantity are shown as given. qty gets a
         * "Qty: " prefix, so "2" shows as "Qty: 2". qty is the ordered amount and stays fixed, and
         * quantity fills the editable counter.
         */
        public final void bindProduct(String brand, String price, String name, String qty, String option, String quantity) {
            String nullText = "null";
            CharSequence text = !nullText.equals(brand) ? AppUtils.instance.formatText(brand) : "";
            if (this.brandView != null) {
                this.brandView.setText(text);
            }
            if (!nullText.equals(price)) {
                text = price;
            } else
                text = "";
            if (this.priceView != null) {
                this.priceView.setText(text);
            }
            if (!nullText.equals(name)) {
                text = AppUtils.instance.formatText(name);
            } else
                text = "";
            if (this.nameView != null) {
                this.nameView.setText(text);
            }
            if (!nullText.equals(qty)) {
                text = "Qty: " + qty;
            } else
                text = "";
            if (this.qtyView != null) {
                this.qtyView.setText(text);
            }
            if (!nullText.equals(option)) {
                text = AppUtils.instance.formatText(option);
            } else
                text = "";
            if (this.optionView != null) {
                this.optionView.setText(text);
            }
            if (!nullText.equals(quantity)) {
                text = quantity;
            } else
                text = "";
            if (this.quantityView != null) {
                this.quantityView.setText(text);
            }
        }

        public final ImageButton getAddButton() {
            return this.addButton;
        }

        public final Button getAddToCartButton() {
            return this.addToCartButton;
        }

        public final ImageButton getMinusButton() {
            return this.minusButton;
        }

        public final TextView getQuantityView() {
            return this.quantityView;
        }

        /**
         * Any view absent from the layout is left null; the setters and the adapter check for
         * that.
         */
        public OrderProductHolder(View view) {
            super(view);
            this.brandView = (TextView) view.findViewById(R.id.cell_order_detail_product_brand);
            this.priceView = (TextView) view.findViewById(R.id.cell_order_detail_product_price);
            this.nameView = (TextView) view.findViewById(R.id.cell_order_detail_product_name);
            this.qtyView = (TextView) view.findViewById(R.id.cell_order_detail_product_qty);
            this.optionView = (TextView) view.findViewById(R.id.cell_order_detail_product_option);
            this.minusButton = (ImageButton) view.findViewById(R.id.cell_order_detail_product_minus);
            this.quantityView = (TextView) view.findViewById(R.id.cell_order_detail_product_quantity);
            this.addButton = (ImageButton) view.findViewById(R.id.cell_order_detail_product_add);
            this.addToCartButton = (Button) view.findViewById(R.id.cell_order_detail_product_add_to_cart);
        }
    }

}

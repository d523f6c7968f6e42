/*
 * Displays the line items of one order, identified by the "transaction_id" intent extra. onCreate
 * builds the loading dialog, the list and the toolbar. Each onResume posts a short-delayed request
 * through TransactionInfoTask with this activity as listener. onResponse hides the loader and then
 * shows an error, shows a no-data alert, or refreshes the list. Rows are never written here: the
 * adapter only reads TransactionStore, so the list shows whatever that store holds when it is
 * asked to redraw. The loader field must be set in onCreate before onResume, onResponse or
 * onDestroy read it.
 */
package com.belriro.shop.sasamalaysia.controller.account.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.model.objects.TransactionStore;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.request.task.TransactionInfoTask;
import com.belriro.shop.sasamalaysia.network.request.task.TransactionListener;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

/**
 * Shows the items of one order. Rows are read live from the shared
 * TransactionStore.transactionInfo list, which is cleared when the user backs out.
 */
public final class AccountTransactionDetailPageActivity extends AppCompatActivity implements View.OnClickListener, TransactionListener {
    /**
     * Maps a view id to the view found for it. The map is created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Holds the three text views of one cell. Any lookup may come back null, so bind checks each
     * view before writing to it.
     */
    private final class TransactionDetailViewHolder extends RecyclerView.ViewHolder {
        
        private final TextView productText;
        private final TextView quantityText;
        private final TextView skuText;

        public TransactionDetailViewHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.productText = (TextView) view.findViewById(R.id.transactionDetailProduct);
            this.skuText = (TextView) view.findViewById(R.id.transactionDetailSku);
            this.quantityText = (TextView) view.findViewById(R.id.transactionDetailQuantity);
        }

        /**
         * None of the arguments may be null, because checkNotNullParameter throws on null; the
         * adapter passes "" instead. For example, a quantity of "3" shows as "Qty: 3".
         */
        public final void bind(String product, String sku, String quantity) {
            Intrinsics.checkNotNullParameter(product, "product");
            Intrinsics.checkNotNullParameter(sku, "sku");
            Intrinsics.checkNotNullParameter(quantity, "quantity");
            TextView textView = this.productText;
            if (textView != null) {
                textView.setText(product);
            }
            TextView textView2 = this.skuText;
            if (textView2 != null) {
                textView2.setText(sku);
            }
            // An empty quantity empties the quantity view instead of showing a bare "Qty: ", so a
            // recycled row keeps no other row's quantity.
            if (!Intrinsics.areEqual(quantity, "")) {
                String quantityLabel = "Qty: " + quantity;
                TextView textView3 = this.quantityText;
                if (textView3 != null) {
                    textView3.setText(quantityLabel);
                }
            } else if (this.quantityText != null) {
                this.quantityText.setText("");
            }
        }
    }

    /**
     * Looks an id up with findViewById once and returns the stored view after that. A null result
     * is also stored, but get then returns null again, so that id is searched anew on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View found = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }

    
    
    /**
     * Assigned in onCreate. getLoader, onDestroy and onResponse throw
     * UninitializedPropertyAccessException if they read it while it is still null.
     */
    public ProgressDialog loader;



    /**
     * Builds the title from "Order " plus the extra: an id "A123" gives "Order A123", and a
     * missing extra gives "Order ".
     */
    private final void setToolbarTitle() {
        TextView textView = (TextView) findCachedView(R.id.toolbar_default_title);
        Intrinsics.checkNotNullExpressionValue(textView, "toolbar_default_title");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Order ");
        String transactionId = getIntent().getStringExtra("transaction_id");
        if (transactionId == null) {
            transactionId = "";
        }
        String orderNumber = transactionId.toString();
        stringBuilder.append(orderNumber);
        textView.setText(stringBuilder.toString());
    }

    private final void setupToolbar() {
        // The left toolbar button sends its clicks to onClick, which treats them as a back press.
        findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        Intrinsics.checkNotNullExpressionValue(rightButton, "toolbar_default_right_button");
        // GONE, so the button also takes no layout space. Disabling it as well keeps it
        // from acting on clicks.
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    public final ProgressDialog getLoader() {
        ProgressDialog progressDialog = this.loader;
        if (progressDialog != null) {
            return progressDialog;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loader");
        throw null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        // With the shared list emptied, the next opening of this page starts with zero rows until
        // the list is filled again.
        TransactionStore.INSTANCE.getTransactionInfo().clear();
    }

    @Override
    public void onClick(View view) {
        // view can be null. Only the left toolbar button's id leads to a back press; any other
        // view is ignored.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.toolbar_default_left_button) {
            onBackPressed();
        }
    }

    @Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_transaction_detail_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Created here, before onResume posts its request, so getLoader inside the posted runnable
        // finds the field already set.
        this.loader = AndroidDialogsKt.indeterminateProgressDialog(this, getResources().getString(R.string.loading_title), "", null);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.TransactionDetailRecyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "TransactionDetailRecyclerView");
        // The adapter's row count is the current size of the shared list, so rows already in it
        // show at once.
        recyclerView.setAdapter(new TransactionDetailAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setToolbarTitle();
        setupToolbar();
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();
        AppUtils utils = AppUtils.instance;
        ProgressDialog progressDialog = this.loader;
        if (progressDialog != null) {
            utils.hideLoader(progressDialog);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loader");
            throw null;
        }
    }

    @Override
	protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "AccountTransactionDetailPage");
        // Runs on every resume, so coming back to this page fetches the order again. The runnable
        // runs on this thread's looper about 10 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                AppUtils.instance.showLoader(AccountTransactionDetailPageActivity.this.getLoader());
                // Encodes two "key=value" pairs, the session token and the receipt number. If the
                // extra is missing, Java string concatenation yields "receipt_number=null".
                String body = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken(), "receipt_number=" + AccountTransactionDetailPageActivity.this.getIntent().getStringExtra("transaction_id")}));
                // The URL ends with the route name stored under "transactionInfo" in the app
                // settings. Results come back through onResponse because this activity is passed
                // as the listener.
                new TransactionInfoTask(body, AccountTransactionDetailPageActivity.this).execute(new String[]{"https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("transactionInfo")});
            }
        }, 10);
    }

    
    @Override
	public void onResponse(Object message, boolean success) {
        Intrinsics.checkNotNullParameter(message, "message");
        AppUtils utils = AppUtils.instance;
        ProgressDialog progressDialog = this.loader;
        if (progressDialog != null) {
            utils.hideLoader(progressDialog);
            if (!success) {
                // Also passes whether the activity is already finishing.
                utils.showError(message, this, isFinishing());
            } else if (Intrinsics.areEqual(message, "failed")) {
                String noDataText = getResources().getString(R.string.no_transaction_data_label);
                Intrinsics.checkNotNullExpressionValue(noDataText, "resources.getString(R.st…o_transaction_data_label)");
                // The alert has a single OK button, set up by AlertOkConfigurator.
                AndroidDialogsKt.alert(this, noDataText, "", AlertOkConfigurator.INSTANCE).show();
            } else if (Intrinsics.areEqual(message, "")) {
                // An empty success message makes the adapter read the shared list again and redraw
                // all rows.
                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.TransactionDetailRecyclerView);
                Intrinsics.checkNotNullExpressionValue(recyclerView, "TransactionDetailRecyclerView");
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("loader");
            throw null;
        }
    }

    /**
     * Holds no data and does not keep the context. Each count and each row is read from
     * TransactionStore at the moment it is asked for.
     */
    private final class TransactionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public TransactionDetailAdapter(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
        }

        @Override
		public int getItemCount() {
            return TransactionStore.INSTANCE.getTransactionInfo().size();
        }

        @Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Object row = TransactionStore.INSTANCE.getTransactionInfo().get(position);
            Intrinsics.checkNotNullExpressionValue(row, "TransactionStore.transactionInfo[position]");
            // Each row in the shared list is cast to TransactionStore.TransactionItem.
            TransactionStore.TransactionItem transactionItem = (TransactionStore.TransactionItem) row;
            TransactionDetailViewHolder transactionDetailViewHolder = (TransactionDetailViewHolder) holder;
            // Null fields become "" because bind rejects null. A null quantity therefore blanks
            // the quantity view.
            String product = transactionItem.getProduct();
            if (product == null) {
                product = "";
            }
            String sku = transactionItem.getSku();
            if (sku == null) {
                sku = "";
            }
            String quantity = transactionItem.getQuantity();
            if (quantity == null) {
                quantity = "";
            }
            transactionDetailViewHolder.bind(product, sku, quantity);
        }

        @Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            // attachToRoot is false because RecyclerView adds the cell to itself.
            View view = getLayoutInflater().inflate(R.layout.cell_account_transaction_detail, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(view, "layoutInflater.inflate(R…on_detail, parent, false)");
            return new TransactionDetailViewHolder(view);
        }
    }
}

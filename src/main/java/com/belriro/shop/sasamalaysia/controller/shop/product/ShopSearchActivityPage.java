/*
 * Searches products as the user types and lists the matches. Each change to the SearchView query
 * starts a fresh 700 ms Timer, and only a timer that is not replaced sends the text to the
 * "products" route for page 1. onProductsLoaded replaces the whole list, shows the empty message
 * when it has no rows and refreshes the adapter, or reports the error. Tapping a row opens the
 * product detail screen with that product's id and name.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.api.shop.product.SearchFetchTask;
import com.belriro.shop.sasamalaysia.api.shop.product.SearchListener;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class ShopSearchActivityPage extends AppCompatActivity implements View.OnClickListener, SearchListener {
    /**
     * Replaced, not appended, on each successful result, so the list shows only the latest search.
     */
    private ArrayList<ProductStore.Product> products = new ArrayList<>();
    private HashMap viewCache;

    /**
     * Static entry point used by the debounce TimerTask to reach the private fetch.
     */
    public static final void runSearch(ShopSearchActivityPage page, String text) {
        page.fetchSearchResults(text);
    }

    private final void fetchSearchResults(String text) {
        // Only search and page carry values; category, order, sort and manufacturer are sent
        // empty.
        String body = (new RequestEncoder()).encode(CollectionsKt.arrayListOf(new String[]{"category_id=", "page=1", "order=", "sort=", "search=" + text, "manufacturer_id="}));
        String route = AppConfig.settings.getRoutes().get("products");
        (new SearchFetchTask(body, this)).execute("https://shop.example/index.php?route=app/" + route);
    }

    private final void setupSearchView() {
        this.findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        this.findCachedView(R.id.searchView).requestFocus();
        ((SearchView) this.findCachedView(R.id.searchView)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // One Timer per listener, swapped on every keystroke so only the latest text is
            // searched.
            private Timer timer = new Timer();

            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; searches come only
                // from text changes.
                return false;
            }

            // Debounces typing: searches 700 ms after the last change
            public boolean onQueryTextChange(String newText) {
                // A cancelled Timer cannot be scheduled again, so a new one replaces it;
                // cancelling drops the search that was still waiting.
                this.timer.cancel();
                this.timer = new Timer();
                this.timer.schedule(new TimerTask() {
                    // Runs on the Timer's background thread, so the fetch task is started from
                    // there rather than the UI thread.
                    public void run() {
                        ShopSearchActivityPage page = ShopSearchActivityPage.this;
                        String text = newText;
                        if (text == null) {
                            text = "";
                        }

                        ShopSearchActivityPage.runSearch(page, text);
                    }
                }, 700L);
                return false;
            }
        });
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final ArrayList<ProductStore.Product> getProducts() {
        return this.products;
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductStore.Product> productArrayList, String productTotal, Object message, boolean success) {
        if (success) {
            ArrayList<ProductStore.Product> loadedProducts = productArrayList;
            if (productArrayList == null) {
                loadedProducts = new ArrayList<ProductStore.Product>();
            }

            this.products = loadedProducts;
            TextView emptyText = (TextView) this.findCachedView(R.id.emptySearchText);
            // The message is hidden first and shown again only when the new list is empty, so a
            // later non-empty result clears it.
            emptyText.setVisibility(View.GONE);
            if (this.products.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }

            RecyclerView searchRecyclerView = (RecyclerView) this.findCachedView(R.id.SearchRecyclerView);
            RecyclerView.Adapter adapter = searchRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            AppUtils utils = AppUtils.instance;
            // The finishing flag is passed with the error so AppUtils knows whether this screen is
            // closing.
            utils.showError(message, this, this.isFinishing());
        }


    }

    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public void onClick(View v) {
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.toolbar_default_left_button) {

            this.onBackPressed();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_search_page);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        this.setupSearchView();

        RecyclerView searchRecyclerView = (RecyclerView) this.findCachedView(R.id.SearchRecyclerView);
        // Both the adapter and the layout manager are set before any result can arrive.
        searchRecyclerView.setAdapter(new ShopSearchActivityPage.SearchResultAdapter(this));

        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        @Override
        public int getItemCount() {
            return ShopSearchActivityPage.this.getProducts().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ShopSearchActivityPage.SearchItemHolder itemHolder = (ShopSearchActivityPage.SearchItemHolder)holder;
            // Example: with three products, position 2 binds the third name.
            ProductStore.Product product = ShopSearchActivityPage.this.getProducts().get(position);
            itemHolder.bindTitle(product.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent(SearchResultAdapter.this.getContext(), ShopProductDetailPageActivity.class);
                    // The product is read again at click time by the bound position, from whatever
                    // list is current then.
                    intent.putExtra("productID", ShopSearchActivityPage.this.getProducts().get(position).getProductId());
                    intent.putExtra("productName", ShopSearchActivityPage.this.getProducts().get(position).getName());
                    ShopSearchActivityPage.this.startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShopSearchActivityPage page = ShopSearchActivityPage.this;
            Context context = this.context;
            View view = LayoutInflater.from(context).inflate(R.layout.cell_reusable_text_field, parent, false);
            // SearchItemHolder is an inner class, so it is created through this page instance.
            return page.new SearchItemHolder(context, view);
        }

        public final Context getContext() {
            return this.context;
        }

        public SearchResultAdapter(Context context) {
            super();
            this.context = context;
        }
    }

    public final class SearchItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public final void bindTitle(String text) {
            AppUtils utils = AppUtils.instance;
            // The title is set only when the cell layout has a titleField view; otherwise the call
            // does nothing.
            if (this.titleView != null) {
                (this.titleView).setText(utils.formatText(text));
            }

        }

        public SearchItemHolder(Context context, View view) {
            super(view);
            this.titleView = (TextView)this.itemView.findViewById(R.id.titleField);
        }
    }
}

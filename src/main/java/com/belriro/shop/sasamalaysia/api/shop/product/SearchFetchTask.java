/*
 * Posts a product search and passes the parsed "products" array and the "total" string to the
 * listener.
 */
package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads one page of the products that match the filters sent. */
public final class SearchFetchTask extends BaseTask {
    private final SearchListener listener;

    public SearchFetchTask(String body, SearchListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // The JSON is read only on success; a failure gives the listener null products and a total
        // of "0".
        listener.onProductsLoaded(success ? ProductStore.products(json.optJSONArray("products")) : null,
                success ? json.optString("total", "0") : "0", message, success);
    }
}

package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads the member's recently viewed products (with latest=1, the newest), with the heading to show them under. */
public final class LatestProductsTask extends BaseTask {
    private final LatestProductsListener listener;

    public LatestProductsTask(String body, LatestProductsListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onLatestProductsLoaded(success ? json.optString("title") : "",
                success ? ProductStore.products(json.optJSONArray("products")) : null, message, success);
    }
}

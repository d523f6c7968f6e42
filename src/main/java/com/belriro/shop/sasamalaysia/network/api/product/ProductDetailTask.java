/*
 * Wraps the "product" object of a successful answer in a ProductStore.ProductDetail and passes it,
 * with the message and flag, to the callback.
 */
package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads one product's page; the server counts it among the member's recently viewed products. */
public final class ProductDetailTask extends BaseTask {
    private final ProductDetailCallback callback;

    public ProductDetailTask(String body, ProductDetailCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // On failure the answer is not read, and the callback gets null for the detail.
        callback.onProductDetailLoaded(success ? new ProductStore.ProductDetail(json.optJSONObject("product")) : null,
                message, success);
    }
}

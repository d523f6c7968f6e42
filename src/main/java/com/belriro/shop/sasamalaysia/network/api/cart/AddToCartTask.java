package com.belriro.shop.sasamalaysia.network.api.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Puts a product in the member's cart. */
public final class AddToCartTask extends BaseTask {
    private final CartCallback callback;

    /** The callback hears of the product the server names, not of productId, which the body carries. */
    public AddToCartTask(String body, CartCallback callback, String productId) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        String chooseOptions = success ? json.optString("product_id") : "";
        callback.onCartResult(chooseOptions, success && !chooseOptions.isEmpty() ? "error" : message, success);
    }
}

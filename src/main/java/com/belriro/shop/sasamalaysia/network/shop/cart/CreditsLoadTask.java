/*
 * Reads the credit balance and maximum credits from a successful answer into a
 * CartStore.CartSummary for the listener.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads the member's store credit and the most of it the cart can take. */
public final class CreditsLoadTask extends BaseTask {
    private final CartSummaryListener listener;

    public CreditsLoadTask(String body, CartSummaryListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // Failure gives a null summary without reading json; the server's message is not passed
        // on.
        listener.onCartSummaryLoaded(success ? new CartStore.CartSummary(json.optString("credit_balance"), json.optString("max_credits")) : null, success);
    }
}

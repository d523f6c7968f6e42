/*
 * Forwards only the server's message and the outcome of the quantity change to the listener; the
 * answer body is not read.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Changes the quantity of a cart line. */
public final class QuantityUpdateTask extends BaseTask {
    /**
     * Told once per answer, with success as the server reported it.
     */
    private final CartQuantityListener listener;

    public QuantityUpdateTask(String body, CartQuantityListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onQuantityUpdated(message, success);
    }
}

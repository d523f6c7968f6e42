package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Removes a line from the cart; the listener gets back the position it was shown at. */
public final class CartRemoveTask extends BaseTask {
    private final CartRemoveListener listener;
    private final int position;

    public CartRemoveTask(String body, CartRemoveListener listener, int position) {
        super(body);
        this.listener = listener;
        this.position = position;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onItemRemoved(position, message, success);
    }
}

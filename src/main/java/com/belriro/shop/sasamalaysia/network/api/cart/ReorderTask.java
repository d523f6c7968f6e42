package com.belriro.shop.sasamalaysia.network.api.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Adds one line of a past order to the member's cart again. */
public final class ReorderTask extends BaseTask {
    private final ReorderListener listener;

    public ReorderTask(String body, ReorderListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onCartResult(success ? (json.optBoolean("exists") ? "success" : "failed") : message, success);
    }
}

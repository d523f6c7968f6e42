package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Sends a review (name, rating, text) for a product; the server's message says how it went. */
public final class ReviewAddTask extends BaseTask {
    private final ActivityCallback callback;

    public ReviewAddTask(String body, ActivityCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }
}

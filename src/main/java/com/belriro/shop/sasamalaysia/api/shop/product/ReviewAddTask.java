package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Sends a review (name, rating, text) for a product; the server's message says how it went. */
public final class ReviewAddTask extends BaseTask {
    public ReviewAddTask(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

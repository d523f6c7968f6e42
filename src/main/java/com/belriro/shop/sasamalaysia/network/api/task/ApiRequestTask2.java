package com.belriro.shop.sasamalaysia.network.api.task;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Redeems an e-coupon at the counter: the server marks it used. */
public final class ApiRequestTask2 extends BaseTask {
    private final ActivityCallback callback;

    public ApiRequestTask2(String body, ActivityCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }
}

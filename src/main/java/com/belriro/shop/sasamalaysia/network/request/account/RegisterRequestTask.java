package com.belriro.shop.sasamalaysia.network.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Sends a registration step: step 1 checks the form, step 2 creates the account. */
public final class RegisterRequestTask extends BaseTask {
    private final ActivityCallback callback;

    public RegisterRequestTask(String body, ActivityCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }
}

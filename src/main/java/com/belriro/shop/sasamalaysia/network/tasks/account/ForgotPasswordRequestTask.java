package com.belriro.shop.sasamalaysia.network.tasks.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Asks for a password reset mail: "" when it was sent, "failed" for an email not on file. */
public final class ForgotPasswordRequestTask extends BaseTask {
    private final ActivityCallback callback;

    public ForgotPasswordRequestTask(String body, ActivityCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }
}

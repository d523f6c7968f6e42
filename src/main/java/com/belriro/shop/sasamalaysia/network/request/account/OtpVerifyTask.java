package com.belriro.shop.sasamalaysia.network.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Checks a typed one-time code against the one the server sent. */
public final class OtpVerifyTask extends BaseTask {
    private final OtpVerifyCallback callback;

    public OtpVerifyTask(String body, OtpVerifyCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.onOtpVerified(0, message, success);
    }
}

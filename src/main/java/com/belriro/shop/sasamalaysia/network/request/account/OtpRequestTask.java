package com.belriro.shop.sasamalaysia.network.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Asks the server to text a one-time code to a telephone number. */
public final class OtpRequestTask extends BaseTask {
    private final OtpCallback callback;

    public OtpRequestTask(String body, OtpCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.onOtpSent(json == null ? 0 : json.optInt("countdown"), message, success);
    }
}

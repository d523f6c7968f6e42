package com.belriro.shop.sasamalaysia.api.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Ends the member's session on the server. */
public final class LogoutTask extends BaseTask {
    private final ActivityCallback callback;

    public LogoutTask(String body, ActivityCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }
}

/*
 * Routes the outcome by whether an answer body arrived. No body goes to the error callback; any
 * body goes to the login callback.
 */
package com.belriro.shop.sasamalaysia.network.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Logs in with email and password; refused credentials come back as an empty code and token. */
public final class LoginRequestTask extends BaseTask {
    private final LoginCallback callback;
    private final ErrorCallback errorCallback;

    public LoginRequestTask(String body, LoginCallback callback, ErrorCallback errorCallback) {
        super(body);
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (json == null) {
            errorCallback.onFailure(message, false);
        } else {
            // The success flag is not consulted here; missing app_code or token keys come through
            // as empty strings.
            callback.onLoginSuccess(json.optString("app_code"), json.optString("token"));
        }
    }
}

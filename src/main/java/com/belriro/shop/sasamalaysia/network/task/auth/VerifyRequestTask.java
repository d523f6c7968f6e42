/*
 * On success, passes the reply's app_code and token to the callback. On failure only
 * onAuthCancelled is called, and the server's message is dropped.
 */
package com.belriro.shop.sasamalaysia.network.task.auth;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;

import org.json.JSONObject;

/** Re-verifies a saved login (email and app code) for a new session token. */
public final class VerifyRequestTask extends BaseTask {
    private final AuthCallback callback;

    public VerifyRequestTask(String body, AuthCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            // optString gives an empty string for a missing field.
            callback.onAuthCodeReceived(json.optString("app_code"), json.optString("token"));
        } else {
            callback.onAuthCancelled();
        }
    }
}

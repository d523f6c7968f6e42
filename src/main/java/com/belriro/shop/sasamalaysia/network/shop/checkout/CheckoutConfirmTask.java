package com.belriro.shop.sasamalaysia.network.shop.checkout;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/**
 * Confirms the member's cart for the chosen address. On success the message is the address of the
 * payment page, to open with the "payment" extra.
 */
public final class CheckoutConfirmTask extends BaseTask {
    public CheckoutConfirmTask(String body, ActivityCallback callback) {
        super(body, callback);
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        super.onResult(json, success, success ? json.optString("payment") : message);
    }
}

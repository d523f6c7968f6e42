package com.belriro.shop.sasamalaysia.network.shop.checkout;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CheckoutListener;

import org.json.JSONObject;

/** Checks the cart before checkout; a cart asking for more than is in stock fails with the message "true". */
public final class CheckoutValidateTask extends BaseTask {
    private final CheckoutListener listener;

    public CheckoutValidateTask(String body, CheckoutListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onCheckoutResult(json != null && json.optBoolean("error_stock") ? "true" : message, success);
    }
}

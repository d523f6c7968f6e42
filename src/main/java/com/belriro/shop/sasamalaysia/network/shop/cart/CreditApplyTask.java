/*
 * Passes the totals parsed from the answer, after store credit is applied, to the listener, using
 * the shared CartLoadTask.totals parser.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Spends store credit on the cart. */
public final class CreditApplyTask extends BaseTask {
    private final CartPriceListener listener;

    public CreditApplyTask(String body, CartPriceListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // A missing answer body gives an empty totals list.
        listener.onPriceTotalsLoaded(CartLoadTask.totals(json), message, success);
    }
}

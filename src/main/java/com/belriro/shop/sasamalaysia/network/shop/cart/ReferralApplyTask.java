/*
 * Parses the answer's totals with CartLoadTask.totals and hands them to a checkout
 * CartRefreshListener. The referral code thus shares the totals handling of the other cart
 * discount requests.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.shop.checkout.CartRefreshListener;

import org.json.JSONObject;

/** Takes the referral code (with the voucher held) off the cart. */
public final class ReferralApplyTask extends BaseTask {
    private final CartRefreshListener listener;

    public ReferralApplyTask(String body, CartRefreshListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // A missing body or "totals" array gives an empty list.
        listener.onSummaryTotalsLoaded(CartLoadTask.totals(json), message, success);
    }
}

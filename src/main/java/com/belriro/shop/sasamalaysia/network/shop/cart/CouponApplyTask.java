package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Takes a typed voucher or a coupon picked from the member's list (with the referral code held) off the cart. */
public final class CouponApplyTask extends BaseTask {
    private final CartTotalsListener listener;

    public CouponApplyTask(String body, CartTotalsListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onTotalsUpdated(CartLoadTask.totals(json), message, success);
    }
}

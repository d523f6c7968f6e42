package com.belriro.shop.sasamalaysia.network.api.task;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Redeems an e-coupon at the counter: the server marks it used. */
public final class CouponRedeemTask extends BaseTask {
    public CouponRedeemTask(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

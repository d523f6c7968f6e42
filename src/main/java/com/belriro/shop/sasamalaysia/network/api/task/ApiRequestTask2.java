package com.belriro.shop.sasamalaysia.network.api.task;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Redeems an e-coupon at the counter: the server marks it used. */
public final class ApiRequestTask2 extends BaseTask {
    public ApiRequestTask2(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

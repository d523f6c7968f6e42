package com.belriro.shop.sasamalaysia.network.api.task;

/** Answer to an ApiRequestTask: isReloadPage when its list in CouponStore is new. */
public interface ResultCallback {
    void onResult(boolean success, Object message, boolean isReloadPage);
}

package com.belriro.shop.sasamalaysia.network.api.task;

/** Answer to a CouponListTask: isReloadPage when its list in CouponStore is new. */
public interface CouponListCallback {
    void onResult(boolean success, Object message, boolean isReloadPage);
}

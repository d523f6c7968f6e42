package com.belriro.shop.sasamalaysia.network.task.coupon;

/** Answer to a QrCodeRequestTask: success when the coupon was added; "" when no answer came. */
public interface QrScanCallback {
    void onResponse(Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.d.b.e;

/** Answer to a QrCodeRequestTask: success when the coupon was added; "" when no answer came. */
public interface QrScanCallback {
    void onResponse(Object message, boolean success);
}

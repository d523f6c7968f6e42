package com.belriro.shop.sasamalaysia.network.request.account;

/**
 * OtpVerifyTask always passes 0 as code; success carries the outcome.
 */
public interface OtpVerifyCallback {
    void onOtpVerified(int code, Object message, boolean success);
}

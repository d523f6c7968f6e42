package com.belriro.shop.sasamalaysia.network.request.account;

public interface OtpCallback {
    /** seconds: how long before another code may be asked for; message: the text to show. */
    void onOtpSent(int seconds, Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.request.account;

public interface AccountCallback {
    void onAccountUpdated(int code, Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.request.account;

public interface LoginCallback {
    /** code and token are "" when the email and password were refused. */
    void onLoginSuccess(String code, String token);
}

package com.belriro.shop.sasamalaysia.network.request.account;

/**
 * Called by LoginRequestTask when no answer body came; success is then false.
 */
public interface ErrorCallback {
    void onFailure(Object message, boolean success);
}

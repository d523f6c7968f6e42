package com.belriro.shop.sasamalaysia.network.request.member;

/**
 * Gets the server's message and whether the card lookup succeeded.
 */
public interface CardLookupCallback {
    void onResult(Object message, boolean success);
}

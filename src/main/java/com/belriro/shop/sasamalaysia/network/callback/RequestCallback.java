package com.belriro.shop.sasamalaysia.network.callback;

/** Answer to an AddressRequestTask: on success the address book holds the member's addresses. */
public interface RequestCallback {
    void onRequestFinished(Object message, boolean success);
}

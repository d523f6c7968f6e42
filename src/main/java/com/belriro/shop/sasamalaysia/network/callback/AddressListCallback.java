package com.belriro.shop.sasamalaysia.network.callback;

/** Answer to an AddressListTask: on success the address book holds the member's addresses. */
public interface AddressListCallback {
    void onRequestFinished(Object message, boolean success);
}

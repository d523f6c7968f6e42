package com.belriro.shop.sasamalaysia.network.api.address;

/** Answer to an AddressInfoTask: on success the address book's current entry is the address asked for. */
public interface AddressCallback {
    void onAddressInfo(Object message, boolean success);
}

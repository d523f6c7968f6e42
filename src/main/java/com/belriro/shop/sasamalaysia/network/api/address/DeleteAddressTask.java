package com.belriro.shop.sasamalaysia.network.api.address;

import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Deletes an address; success is reported with "". */
public final class DeleteAddressTask extends SaveAddressTask {
    public DeleteAddressTask(String body, ActivityCallback callback) {
        super(body, callback, "");
    }
}

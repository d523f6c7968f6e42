package com.belriro.shop.sasamalaysia.network.api.zone;

/** Answer to a ZonesTask: on success the zone store holds the zones an address can be in. */
public interface ZonesCallback {
    void onZonesLoaded(Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.request.location;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * stores is empty on failure; each Bundle holds the "location_"-prefixed fields.
 */
public interface StoresCallback {
    void onStoresLoaded(ArrayList<Bundle> stores, Object message, boolean success);
}

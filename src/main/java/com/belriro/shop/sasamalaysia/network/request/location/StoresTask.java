/*
 * Converts each entry of the answer's "stores" array into a Bundle, keyed by the entry's fields
 * with a "location_" prefix, and hands the list to the callback.
 */
package com.belriro.shop.sasamalaysia.network.request.location;

import android.os.Bundle;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the stores, each as the extras the store detail page reads ("location_title", ...). */
public final class StoresTask extends BaseTask {
    /**
     * The fields copied from each store; adding one here adds a matching "location_" key to every
     * Bundle.
     */
    private static final String[] FIELDS = {"title", "telephone", "description", "hours", "longitude", "latitude"};

    private final StoresCallback callback;

    public StoresTask(String body, StoresCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<Bundle> stores = new ArrayList<>();
        JSONArray list = success ? json.optJSONArray("stores") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            Bundle store = new Bundle();
            for (String field : FIELDS) {
                // Example: the entry's "hours" value lands under "location_hours". Every value is
                // kept as a string, coordinates included.
                store.putString("location_" + field, list.optJSONObject(i).optString(field));
            }
            stores.add(store);
        }
        callback.onStoresLoaded(stores, message, success);
    }
}

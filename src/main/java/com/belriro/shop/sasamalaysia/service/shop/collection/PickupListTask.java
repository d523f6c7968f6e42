/*
 * On success, adds one PickupItem per element of the reply's pickups array to the shared
 * PickupStore and records its total. The listener is told either way.
 */
package com.belriro.shop.sasamalaysia.service.shop.collection;

import com.belriro.shop.sasamalaysia.model.shop.collection.PickupStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads a page of the member's pickup orders and appends them to PickupStore. */
public final class PickupListTask extends BaseTask {
    private final PickupListListener listener;

    public PickupListTask(String body, PickupListListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            JSONArray pickups = json.optJSONArray("pickups");
            for (int i = 0; pickups != null && i < pickups.length(); i++) {
                // Appends after the items already held; nothing is cleared here.
                PickupStore.getItems().add(new PickupStore.PickupItem(pickups.optJSONObject(i)));
            }
            // The total falls back to "0" when absent, and is set even when pickups is missing.
            PickupStore.setTotal(json.optString("total", "0"));
        }
        listener.onResult(message, success);
    }
}

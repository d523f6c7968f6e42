/*
 * On success, replaces the contents of the shared ZoneStore zone list with the answer's "zones"
 * entries, then tells the callback. A failed request leaves the previous zones in place.
 */
package com.belriro.shop.sasamalaysia.network.api.zone;

import com.belriro.shop.sasamalaysia.model.zone.ZoneStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the zones (states) an address can be in. */
public final class ZonesTask extends BaseTask {
    private final ZonesCallback callback;

    public ZonesTask(String body, ZonesCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            // Clearing first keeps a repeated load from appending duplicates.
            ZoneStore.INSTANCE.getZones().clear();
            JSONArray zones = json.optJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.optJSONObject(i);
                // Each zone keeps only its id and name.
                ZoneStore.INSTANCE.getZones().add(new ZoneStore.Zone(zone.optString("zone_id"), zone.optString("name")));
            }
        }
        callback.onZonesLoaded(message, success);
    }
}

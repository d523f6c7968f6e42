/*
 * Turns the server's reply into two lists of id/name bundles and hands both to one callback, with
 * the message and the success flag. Brands are keyed by manufacturer_id and promotions by
 * promotion_id.
 */
package com.belriro.shop.sasamalaysia.network.shop.category;

import android.os.Bundle;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the shop's brands, and the promotions its product lists can be narrowed to. */
public final class BrandsFetchTask extends BaseTask {
    private final BrandsCallback callback;

    public BrandsFetchTask(String body, BrandsCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.onBrandsLoaded(items(json, "brands", "manufacturer_id"), items(json, "promotions", "promotion_id"), message, success);
    }

    /**
     * Parses the reply even on failure. A null reply or a missing key gives an empty list, never
     * null. Each element's own id field is stored under "id", so both lists have the same shape.
     */
    private static ArrayList<Bundle> items(JSONObject json, String key, String id) {
        ArrayList<Bundle> items = new ArrayList<>();
        JSONArray list = json == null ? null : json.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            Bundle item = new Bundle();
            item.putString("id", list.optJSONObject(i).optString(id));
            item.putString("name", list.optJSONObject(i).optString("name"));
            items.add(item);
        }
        return items;
    }
}

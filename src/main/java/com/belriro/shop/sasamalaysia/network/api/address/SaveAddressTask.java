package com.belriro.shop.sasamalaysia.network.api.address;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

/** Adds or updates an address; success is reported with the action's name ("add", "update"). */
public class SaveAddressTask extends BaseTask {
    private final String action;

    public SaveAddressTask(String body, ActivityCallback callback, String action) {
        super(body, callback);
        this.action = action;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        super.onResult(json, success, success ? action : message);
    }
}

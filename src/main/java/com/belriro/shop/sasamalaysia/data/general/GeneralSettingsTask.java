/*
 * Handles the answer to the general-settings request that AppSettings.reload sends: on success the
 * whole answer replaces the stored settings, and on failure or no answer the earlier settings
 * stay.
 */
package com.belriro.shop.sasamalaysia.data.general;

import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads the general settings into AppSettings. */
public final class GeneralSettingsTask extends BaseTask {
    public GeneralSettingsTask(String body) {
        super(body);
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            AppSettings.sharedInstance.update(json);
        }
    }
}

/*
 * Flattens the answer's "messages" array into Bundles with "title" and "url" strings and hands the
 * list to the callback. The list is empty when the request failed or the array is missing.
 */
package com.belriro.shop.sasamalaysia.network.request.inbox;

import android.os.Bundle;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the member's inbox messages, each with its "title" and the "url" the message page reads. */
public final class InboxTask extends BaseTask {
    private final InboxCallback callback;

    public InboxTask(String body, InboxCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<Bundle> messages = new ArrayList<>();
        JSONArray list = success ? json.optJSONArray("messages") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            Bundle item = new Bundle();
            // A missing key is stored as an empty string by optString.
            item.putString("title", list.optJSONObject(i).optString("title"));
            item.putString("url", list.optJSONObject(i).optString("url"));
            messages.add(item);
        }
        // The list is built fresh for each answer; nothing is kept between calls.
        callback.onInboxLoaded(messages, message, success);
    }
}

package com.belriro.shop.sasamalaysia.network.shop.collection;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Collects a ready pickup order with the customer's code and the staff id. */
public final class SubmitCollectionTask extends BaseTask {
    private final CollectionCallback callback;

    public SubmitCollectionTask(String body, CollectionCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.onCollectionResult(message, success);
    }
}

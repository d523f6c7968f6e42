/*
 * Fills the shared TransactionStore item list from one receipt's "items" array and reports through
 * a TransactionListener. Failure skips the store entirely.
 */
package com.belriro.shop.sasamalaysia.network.request.task;

import com.belriro.shop.sasamalaysia.model.objects.TransactionStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the items of one points receipt into TransactionStore.transactionInfo. */
public final class TransactionInfoTask extends BaseTask {
    private final TransactionListener listener;

    public TransactionInfoTask(String body, TransactionListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (!success) {
            listener.onResponse(message, false);
            // Returning early leaves the items of an earlier receipt in the store.
            return;
        }
        ArrayList<TransactionStore.TransactionItem> info = TransactionStore.INSTANCE.getTransactionInfo();
        // Cleared before parsing, so items of an earlier receipt never mix with this one.
        info.clear();
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            info.add(new TransactionStore.TransactionItem(item.optString("product"), item.optString("sku"), item.optString("quantity")));
        }
        // The server's message is replaced: "failed" when no items were parsed, otherwise "".
        // success is true in both cases.
        listener.onResponse(info.isEmpty() ? "failed" : "", true);
    }
}

/*
 * On success, replaces the shared TransactionStore transaction list with the answer's
 * "transactions" entries, then passes the server's message and flag to the listener.
 */
package com.belriro.shop.sasamalaysia.network.request.task;

import com.belriro.shop.sasamalaysia.model.objects.TransactionStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the member's points transactions, newest first, into TransactionStore.transactions. */
public final class TransactionListTask extends BaseTask {
    private final TransactionListener listener;

    public TransactionListTask(String body, TransactionListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // A failed request leaves the earlier list in the store untouched.
        if (success) {
            ArrayList<TransactionStore.Transaction> transactions = TransactionStore.INSTANCE.getTransactions();
            // Clearing first keeps a reload from duplicating rows; a missing array leaves the list
            // empty.
            transactions.clear();
            JSONArray list = json.optJSONArray("transactions");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject t = list.optJSONObject(i);
                // Each row keeps its receipt number, date, store and points, all as strings.
                transactions.add(new TransactionStore.Transaction(t.optString("receipt_number"), t.optString("date"),
                        t.optString("store"), t.optString("points")));
            }
        }
        listener.onResponse(message, success);
    }
}

package com.belriro.shop.sasamalaysia.network.task.wallet;

import com.belriro.shop.sasamalaysia.data.session.WalletData;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads one page of the member's wallet history, and the balance. The page takes the place of
 * whatever the list held from that page on, so asking for a page again does not repeat its rows.
 */
public final class WalletRequestTask extends BaseTask {
    private final WalletResultListener listener;

    /** The flag is false at every call in the app and changes nothing. */
    public WalletRequestTask(String body, WalletResultListener listener, boolean flag) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            WalletData data = WalletData.INSTANCE;
            List<WalletData.WalletEntry> wallet = data.getWallet();
            wallet.subList(Math.min(wallet.size(), (json.optInt("page") - 1) * json.optInt("limit")), wallet.size()).clear();
            JSONArray history = json.optJSONArray("history");
            for (int i = 0; i < history.length(); i++) {
                JSONObject entry = history.optJSONObject(i);
                wallet.add(new WalletData.WalletEntry(entry.optString("date_added"), entry.optString("amount"), entry.optString("description")));
            }
            data.setBalance(json.optString("balance"));
            data.setPageCount(json.optInt("page_count"));
        }
        listener.onResponse(message, success);
    }
}

// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/** The signed-in member's wallet: the balance its history adds up to, and the history a page at a time. */
final class WalletRoutes {
    private static final int LIMIT = 10;

    private WalletRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("wallet/history", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONObject wallet = store.find("wallets", "email", account.getString("email"));
            JSONArray history = wallet == null ? new JSONArray() : wallet.getJSONArray("history");
            int page = call.page();
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * LIMIT; i < history.length() && i < page * LIMIT; i++) {
                JSONObject entry = history.getJSONObject(i);
                rows.put(new JSONObject(entry.toString()).put("amount", ShopServer.money(new BigDecimal(entry.getString("amount")))));
            }
            return ShopServer.ok().put("balance", ShopServer.money(balance(store, account))).put("page", page).put("limit", LIMIT)
                    .put("page_count", (history.length() + LIMIT - 1) / LIMIT).put("history", rows);
        });
    }

    /** What the member's wallet history adds up to: the store credit they can spend. */
    static BigDecimal balance(Store store, JSONObject account) throws Exception {
        JSONObject wallet = store.find("wallets", "email", account.getString("email"));
        BigDecimal balance = BigDecimal.ZERO;
        for (int i = 0; wallet != null && i < wallet.getJSONArray("history").length(); i++) {
            balance = balance.add(new BigDecimal(wallet.getJSONArray("history").getJSONObject(i).getString("amount")));
        }
        return balance;
    }
}

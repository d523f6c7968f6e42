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
            int page = call.param("page").matches("[1-9][0-9]*") ? Integer.parseInt(call.param("page")) : 1;
            BigDecimal balance = BigDecimal.ZERO;
            JSONArray rows = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject entry = history.getJSONObject(i);
                BigDecimal amount = new BigDecimal(entry.getString("amount"));
                balance = balance.add(amount);
                if (i >= (page - 1) * LIMIT && i < page * LIMIT) {
                    rows.put(new JSONObject(entry.toString()).put("amount", money(amount)));
                }
            }
            return ShopServer.ok().put("balance", money(balance)).put("page", page).put("limit", LIMIT)
                    .put("page_count", (history.length() + LIMIT - 1) / LIMIT).put("history", rows);
        });
    }

    private static String money(BigDecimal amount) {
        return (amount.signum() < 0 ? "-RM " : "RM ") + amount.abs().setScale(2).toPlainString();
    }
}

// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Points transactions: the seed's receipts and one per order the member placed, and a receipt's items. */
final class PointsRoutes {
    private PointsRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("points/transactions", call -> {
            JSONObject account = call.account();
            return account == null ? ShopServer.fail("Please log in again.")
                    : ShopServer.ok().put("transactions", new JSONArray(transactions(store, account.getString("email"))));
        });
        server.route("points/receipt", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONObject receipt = Store.find(new JSONArray(transactions(store, account.getString("email"))),
                    "receipt_number", call.param("receipt_number"));
            return ShopServer.ok().put("items", receipt == null ? new JSONArray() : receipt.getJSONArray("items"));
        });
    }

    /** The member's transactions, newest first; an order earns a point per whole ringgit of its total. */
    private static List<JSONObject> transactions(Store store, String email) throws Exception {
        JSONArray all = new JSONArray(store.list("point_transactions").toString());
        JSONArray orders = store.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONArray lines = order.getJSONArray("products");
            JSONArray items = new JSONArray();
            for (int j = 0; j < lines.length(); j++) {
                JSONObject product = lines.getJSONObject(j);
                items.put(new JSONObject().put("product", product.getString("name")).put("sku", product.getString("model"))
                        .put("quantity", product.getString("quantity")));
            }
            all.put(new JSONObject().put("receipt_number", order.getString("order_id")).put("email", order.getString("email"))
                    .put("date", order.getString("date_added")).put("store", "Online order")
                    .put("points", String.valueOf((int) Double.parseDouble(order.getString("total")))).put("items", items));
        }
        return OrderRoutes.newestFirst(all, "date", email);
    }
}

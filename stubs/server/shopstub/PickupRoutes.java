// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * The member's store-pickup orders ("pickups": orders with a pickup "location" and the customer's
 * "pickup_code"), a page at a time, and their collection at the store with that code and a staff id.
 */
final class PickupRoutes {
    static final int PAGE = 10;
    static final String READY = "Ready for Collection";

    private PickupRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("pickup/list", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            List<JSONObject> mine = Store.mine(store.list("pickups"), account.getString("email"));
            int page = call.page();
            JSONArray shown = new JSONArray();
            for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
                JSONObject order = mine.get(i);
                JSONArray items = new JSONArray();
                JSONArray products = order.getJSONArray("products");
                for (int p = 0; p < products.length(); p++) {
                    JSONObject item = new JSONObject(products.getJSONObject(p).toString());
                    JSONObject product = store.find("products", "product_id", item.optString("product_id"));
                    items.put(item.put("price", ShopServer.money(new BigDecimal(item.getString("price"))))
                            .put("image", product == null ? "" : product.optString("image")));
                }
                shown.put(new JSONObject().put("order_id", order.getString("order_id"))
                        .put("location", order.optString("location")).put("status", order.getString("status"))
                        .put("ready", READY.equals(order.getString("status"))).put("products", items));
            }
            return ShopServer.ok().put("pickups", shown).put("total", String.valueOf(mine.size()));
        });
        server.route("pickup/collect", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("invalid");
            }
            JSONObject order = store.find("pickups", "order_id", call.param("order_id"));
            if (order == null || !account.getString("email").equals(order.optString("email"))) {
                return ShopServer.fail("This order was not found.");
            }
            if (!READY.equals(order.getString("status"))) {
                return ShopServer.fail("This order is not ready for collection.");
            }
            if (call.param("staff_id").trim().isEmpty()) {
                return ShopServer.fail("Please enter the staff ID.");
            }
            if (!call.param("pin").equals(order.getString("pickup_code"))) {
                return ShopServer.fail("The collection code is not correct.");
            }
            order.put("status", "Collected").put("collected_by", call.param("staff_id"));
            return ShopServer.ok();
        });
    }
}

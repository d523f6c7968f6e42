// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;

/** The member's orders: the list, one order's detail, and re-ordering an order's line into the cart. */
final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("order/list", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONArray list = new JSONArray();
            for (JSONObject order : newestFirst(store.list("orders"), "date_added", account.getString("email"))) {
                list.put(header(order));
            }
            return ShopServer.ok().put("orders", list);
        });
        server.route("order/info", call -> {
            JSONObject order = order(call);
            if (order == null) {
                return ShopServer.fail("This order could not be found.");
            }
            JSONArray lines = new JSONArray(order.getJSONArray("products").toString());
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject product = store.find("products", "product_id", line.getString("product_id"));
                line.put("brand", product == null ? "" : product.getString("brand"))
                        .put("price", ShopServer.money(new BigDecimal(line.getString("price"))));
            }
            return ShopServer.ok().put("order", header(order).put("products", lines).put("totals", order.getJSONArray("totals")));
        });
        server.route("order/reorder", OrderRoutes::reorder);
    }

    /** The items of a list that belong to the member, newest first by the date field. */
    static List<JSONObject> newestFirst(JSONArray items, String dateField, String email) {
        List<JSONObject> mine = Store.mine(items, email);
        mine.sort(Comparator.comparing((JSONObject item) -> item.optString(dateField)).reversed());
        return mine;
    }

    private static JSONObject header(JSONObject order) throws Exception {
        return new JSONObject().put("order_id", order.getString("order_id")).put("date_added", order.getString("date_added"))
                .put("status", order.getString("status")).put("shipping_method", order.getString("shipping_method"))
                .put("total", ShopServer.money(new BigDecimal(order.getString("total"))));
    }

    /** The order named by "order_id" if it is the signed-in member's, else null. */
    private static JSONObject order(Call call) throws Exception {
        JSONObject account = call.account();
        JSONObject order = call.store.find("orders", "order_id", call.param("order_id"));
        return account == null || order == null || !order.getString("email").equals(account.getString("email")) ? null : order;
    }

    /** Adds an order's line to the member's cart with the quantity sent, its options mapped to the catalog's ids. */
    private static JSONObject reorder(Call call) throws Exception {
        JSONObject order = order(call);
        JSONObject line = order == null ? null : Store.find(order.getJSONArray("products"), "order_product_id", call.param("order_product_id"));
        if (line == null) {
            return ShopServer.fail("This order could not be found.");
        }
        int quantity = Integer.parseInt(call.param("quantity"));
        JSONObject product = call.store.find("products", "product_id", line.getString("product_id"));
        if (product == null) {
            return ShopServer.ok().put("exists", false);
        }
        JSONObject option = new JSONObject();
        JSONArray options = line.getJSONArray("option");
        for (int i = 0; i < options.length(); i++) {
            JSONObject chosen = options.getJSONObject(i);
            JSONObject productOption = Store.find(product.getJSONArray("options"), "name", chosen.getString("name"));
            JSONObject value = productOption == null ? null
                    : Store.find(productOption.getJSONArray("product_option_value"), "name", chosen.getString("value"));
            if (value == null) {
                return ShopServer.ok().put("exists", false);
            }
            option.put(productOption.getString("product_option_id"), value.getString("product_option_value_id"));
        }
        JSONArray cart = CartRoutes.cart(call.account());
        JSONObject entry = CartRoutes.entry(cart, line.getString("product_id"), option);
        if (entry == null) {
            cart.put(new JSONObject().put("product_id", line.getString("product_id")).put("quantity", String.valueOf(quantity)).put("option", option));
        } else {
            entry.put("quantity", String.valueOf(entry.optInt("quantity") + quantity));
        }
        return ShopServer.ok().put("exists", true);
    }
}

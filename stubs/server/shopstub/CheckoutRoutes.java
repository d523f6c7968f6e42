// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Checkout: confirms the signed-in member's cart for one of their addresses and answers the address
 * of the payment page, which this server serves itself. The page knows the member by the session
 * cookie; its confirm link records the order and empties the cart, its cancel link fails the payment.
 */
final class CheckoutRoutes {
    private CheckoutRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("checkout/confirm", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail("Please log in again.");
            }
            JSONArray cart = CartRoutes.cart(account);
            if (cart.length() == 0) {
                return ShopServer.fail("Your shopping cart is empty.");
            }
            JSONObject address = store.find("addresses", "address_id", call.param("address_id"));
            if (address == null || !address.getString("email").equals(account.getString("email"))) {
                return ShopServer.fail("Please choose a delivery address.");
            }
            call.session.checkout = order(store, account, cart);
            return ShopServer.ok().put("payment", server.address() + "/index.php?route=app/checkout/payment");
        });
        server.route("checkout/payment", call -> {
            String here = server.address() + "/index.php?route=app/checkout/";
            if ("failed".equals(call.param("status"))) {
                call.session.checkout = null;
                return ShopServer.page("Payment failed", "<p>Your payment was not made.</p>");
            }
            if (call.session.checkout == null) {
                return ShopServer.page("Payment", "<p>No order is waiting for payment.</p><a id=\"checkout\" href=\""
                        + server.address() + "/index.php?route=checkout/checkout\">Back to checkout</a>");
            }
            return ShopServer.page("Payment", "<p>Total to pay: " + ShopServer.money(new BigDecimal(call.session.checkout.getString("total")))
                    + "</p><a id=\"confirm\" href=\"" + here + "success\">Pay now</a> <a id=\"cancel\" href=\""
                    + here + "payment&status=failed\">Cancel</a>");
        });
        server.route("checkout/success", call -> {
            JSONObject order = call.session.checkout;
            if (order == null) {
                return ShopServer.page("Payment", "<p>No order is waiting for payment.</p>");
            }
            String id = store.nextId("orders", "order_id");
            store.list("orders").put(order.put("order_id", id).put("date_added", LocalDate.now().toString())
                    .put("status", "Processing"));
            store.find("accounts", "email", order.getString("email")).put("cart", new JSONArray());
            call.session.checkout = null;
            return ShopServer.page("Order placed", "<p>Your order #" + id + " has been placed.</p>");
        });
    }

    /** The order the cart makes: its lines priced and its totals as the cart shows them. */
    static JSONObject order(Store store, JSONObject account, JSONArray cart) throws Exception {
        JSONArray products = new JSONArray();
        for (int i = 0; i < cart.length(); i++) {
            CartRoutes.Line line = new CartRoutes.Line(store, cart.getJSONObject(i));
            products.put(new JSONObject().put("order_product_id", String.valueOf(i + 1))
                    .put("product_id", line.product.getString("product_id")).put("name", line.product.getString("name"))
                    .put("model", line.product.getString("model")).put("quantity", String.valueOf(line.quantity))
                    .put("price", ShopServer.decimal(line.price)).put("option", line.option));
        }
        JSONArray totals = CartRoutes.totals(store, account);
        return new JSONObject().put("email", account.getString("email")).put("shipping_method", "Delivery").put("products", products)
                .put("totals", totals).put("total", totals.getJSONObject(totals.length() - 1).getString("value"));
    }
}

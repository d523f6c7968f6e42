// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import static shopstub.ShopServer.decimal;
import static shopstub.ShopServer.money;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The signed-in member's cart (the account's "cart" array, priced from the catalog): its lines and
 * totals, quantity changes and removal, the codes and member coupon taken off it, the store credit
 * (the wallet's balance) spent on it, the member's rewards, and the stock check before checkout.
 * The codes live in the account's "cart_codes", the credit asked for in "cart_credit".
 */
final class CartRoutes {
    private static final String LOG_IN = "Please log in again.";

    private CartRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("cart/load", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail(LOG_IN);
            }
            JSONArray cart = cart(account);
            JSONArray products = new JSONArray();
            boolean shortOfStock = false;
            for (int i = 0; i < cart.length(); i++) {
                Line line = new Line(store, cart.getJSONObject(i));
                JSONObject product = line.product;
                shortOfStock |= !line.inStock;
                products.put(new JSONObject().put("cart_id", String.valueOf(i)).put("product_id", product.getString("product_id"))
                        .put("name", product.getString("name")).put("brand", product.getString("brand"))
                        .put("image", product.getString("image")).put("original_price", money(line.regular))
                        .put("discount_price", product.getString("special").isEmpty() ? "" : money(line.price))
                        .put("price", money(line.total())).put("quantity", String.valueOf(line.quantity))
                        .put("option", line.option).put("in_stock", line.inStock).put("promotions", promotions(store, product.getJSONArray("promotion_ids")))
                        .put("secondary_promotions", promotions(store, product.optJSONArray("secondary_promotion_ids"))));
            }
            JSONObject terms = store.data.getJSONObject("cart_terms");
            return ShopServer.ok().put("message", shortOfStock ? "Products marked in red are not available in the quantity you want." : "")
                    .put("products", products).put("totals", totals(store, account))
                    .put("agree_title", terms.getString("title")).put("agree_href", terms.getString("url"));
        });
        server.route("cart/edit", call -> {
            JSONObject line = line(call);
            if (line == null) {
                return ShopServer.fail("This product is not in your cart.");
            }
            line.put("quantity", String.valueOf(Integer.parseInt(call.param("quantity"))));
            return ShopServer.ok();
        });
        server.route("cart/remove", call -> {
            if (line(call) == null) {
                return ShopServer.fail("This product is not in your cart.");
            }
            cart(call.account()).remove(Integer.parseInt(call.param("cart_id")));
            return ShopServer.ok();
        });
        server.route("cart/coupon", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail(LOG_IN);
            }
            JSONObject codes = new JSONObject();
            for (String code : new String[]{call.param("coupon"), call.param("coupon_1")}) {
                String kind = code.isEmpty() ? null : store.find("referrals", "code", code) != null ? "referral"
                        : store.find("vouchers", "code", code) != null ? "voucher" : "";
                if ("".equals(kind)) {
                    return ShopServer.fail("The code " + code + " is not valid.");
                }
                if (kind != null) {
                    codes.put(kind, code);
                }
            }
            String couponNo = call.param("coupon_no");
            if (!couponNo.isEmpty()) {
                JSONObject mine = CouponRoutes.owned(store, account, couponNo);
                String problem = mine == null ? "This coupon is not in your list." : CouponRoutes.unusable(store, mine, subTotal(store, account));
                if (!problem.isEmpty()) {
                    return ShopServer.fail(problem);
                }
                codes.put("coupon_no", couponNo);
            }
            account.put("cart_codes", codes);
            return ShopServer.ok().put("totals", totals(store, account));
        });
        server.route("cart/credits", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail(LOG_IN);
            }
            BigDecimal balance = WalletRoutes.balance(store, account);
            return ShopServer.ok().put("credit_balance", money(balance))
                    .put("max_credits", decimal(balance.min(discounted(store, account, new JSONArray())).max(BigDecimal.ZERO)));
        });
        server.route("cart/credit", call -> {
            JSONObject account = call.account();
            if (account == null || !call.param("credit").matches("\\d{1,9}(\\.\\d*)?")) {
                return ShopServer.fail(account == null ? LOG_IN : "Please enter an amount of credit.");
            }
            BigDecimal credit = new BigDecimal(call.param("credit"));
            BigDecimal most = WalletRoutes.balance(store, account).min(discounted(store, account, new JSONArray()));
            if (credit.compareTo(most) > 0) {
                return ShopServer.fail("You can use at most " + money(most.max(BigDecimal.ZERO)) + " of credit.");
            }
            account.put("cart_credit", decimal(credit));
            return ShopServer.ok().put("totals", totals(store, account));
        });
        server.route("cart/rewards", call -> {
            JSONObject account = call.account();
            if (account == null) {
                return ShopServer.fail(LOG_IN);
            }
            JSONObject membership = store.find("memberships", "email", account.getString("email"));
            JSONArray rewards = new JSONArray();
            if (membership != null) {
                rewards.put(new JSONObject());
            }
            return ShopServer.ok().put("rewards", rewards);
        });
        server.route("checkout/validate", call -> {
            JSONObject account = call.account();
            JSONArray cart = account == null ? null : cart(account);
            if (cart == null || cart.length() == 0) {
                return ShopServer.fail(cart == null ? LOG_IN : "Your shopping cart is empty.");
            }
            for (int i = 0; i < cart.length(); i++) {
                if (!new Line(store, cart.getJSONObject(i)).inStock) {
                    return ShopServer.fail("Some products are not available in the quantity you want.").put("error_stock", true);
                }
            }
            return ShopServer.ok();
        });
    }

    /** One cart entry priced from the catalog: the special when set, else the price, plus the chosen option values' prices. */
    static final class Line {
        final JSONObject product;
        final int quantity;
        /** The selling and the regular price of one unit. */
        BigDecimal price;
        BigDecimal regular;
        /** The chosen options' names and values. */
        final JSONArray option = new JSONArray();
        boolean inStock;

        Line(Store store, JSONObject entry) throws Exception {
            product = store.find("products", "product_id", entry.getString("product_id"));
            quantity = entry.optInt("quantity");
            regular = new BigDecimal(product.getString("price"));
            price = ProductRoutes.price(product);
            inStock = quantity <= product.optInt("quantity");
            JSONObject picked = entry.optJSONObject("option");
            JSONArray groups = product.getJSONArray("options");
            for (int g = 0; g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                String valueId = picked == null ? "" : picked.optString(group.getString("product_option_id"));
                JSONObject value = Store.find(group.getJSONArray("product_option_value"), "product_option_value_id", valueId);
                if (value != null) {
                    option.put(new JSONObject().put("name", group.getString("name")).put("value", value.getString("name")));
                    BigDecimal extra = new BigDecimal(value.optString("price").isEmpty() ? "0" : value.getString("price"));
                    price = price.add(extra);
                    regular = regular.add(extra);
                    inStock &= quantity <= value.optInt("quantity");
                }
            }
        }

        BigDecimal total() {
            return price.multiply(BigDecimal.valueOf(quantity));
        }
    }

    static JSONArray cart(JSONObject account) throws Exception {
        if (!account.has("cart")) {
            account.put("cart", new JSONArray());
        }
        return account.getJSONArray("cart");
    }

    /** The cart's entry of this product with these options (option[product_option_id]=product_option_value_id), or null. */
    static JSONObject entry(JSONArray cart, String productId, JSONObject option) throws Exception {
        for (int i = 0; i < cart.length(); i++) {
            JSONObject entry = cart.getJSONObject(i);
            JSONObject entryOption = entry.getJSONObject("option");
            if (entry.getString("product_id").equals(productId)
                    && entryOption.length() == option.length() && AccountRoutes.sameForm(entryOption, option)) {
                return entry;
            }
        }
        return null;
    }

    /** The catalog's promotions of these ids. */
    static JSONArray promotions(Store store, JSONArray ids) throws Exception {
        JSONArray promotions = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            promotions.put(store.find("promotions", "promotion_id", ids.getString(i)));
        }
        return promotions;
    }

    /** The signed-in member's cart entry named by "cart_id" (its place in the cart), or null. */
    private static JSONObject line(Call call) throws Exception {
        JSONObject account = call.account();
        JSONArray cart = account == null ? new JSONArray() : cart(account);
        return call.param("cart_id").matches("\\d{1,6}") ? cart.optJSONObject(Integer.parseInt(call.param("cart_id"))) : null;
    }

    static BigDecimal subTotal(Store store, JSONObject account) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray cart = cart(account);
        for (int i = 0; i < cart.length(); i++) {
            sum = sum.add(new Line(store, cart.getJSONObject(i)).total());
        }
        return sum;
    }

    /**
     * The cart's totals ({title, text}; "value" the plain decimal): the sub-total, each code or
     * coupon still valid for it, the store credit (at most the wallet's balance and what is left to
     * pay), and the total.
     */
    static JSONArray totals(Store store, JSONObject account) throws Exception {
        JSONArray rows = new JSONArray();
        BigDecimal total = discounted(store, account, rows);
        BigDecimal credit = new BigDecimal(account.optString("cart_credit", "0"));
        total = take(rows, "Store Credit", credit.min(WalletRoutes.balance(store, account)), total);
        return rows.put(row("Total", total));
    }

    /** Adds the sub-total and the discounts to the rows; gives what is left to pay before store credit. */
    private static BigDecimal discounted(Store store, JSONObject account, JSONArray rows) throws Exception {
        BigDecimal total = subTotal(store, account);
        rows.put(row("Sub-Total", total));
        JSONObject codes = account.optJSONObject("cart_codes");
        JSONObject mine = codes == null ? null : CouponRoutes.owned(store, account, codes.optString("coupon_no"));
        if (mine != null && CouponRoutes.unusable(store, mine, total).isEmpty()) {
            JSONObject coupon = store.find("coupons", "coupon_id", mine.getString("coupon_id"));
            total = take(rows, "Coupon (" + coupon.getString("title") + ")", new BigDecimal(coupon.getString("discount")), total);
        }
        for (String kind : new String[]{"voucher", "referral"}) {
            JSONObject code = codes == null ? null : store.find(kind + "s", "code", codes.optString(kind));
            if (code != null) {
                total = take(rows, (kind.equals("voucher") ? "Voucher (" : "Referral (") + code.getString("code") + ")",
                        new BigDecimal(code.getString("discount")), total);
            }
        }
        return total;
    }

    /** Takes up to the amount off the total, with a row for what was taken. */
    private static BigDecimal take(JSONArray rows, String title, BigDecimal amount, BigDecimal total) throws Exception {
        amount = amount.min(total);
        if (amount.signum() > 0) {
            rows.put(row(title, amount.negate()));
        }
        return total.subtract(amount.max(BigDecimal.ZERO));
    }

    private static JSONObject row(String title, BigDecimal amount) throws Exception {
        return new JSONObject().put("title", title).put("value", decimal(amount))
                .put("text", money(amount));
    }
}

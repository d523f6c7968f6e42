// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The catalog's products: a product's page (which counts as the member viewing it), a page of the
 * products of a category, brand, promotion, search text or barcode, narrowed by price and stock and
 * sorted; the member's recently viewed products, or the newest; the member's wishlist; putting a
 * product in the member's cart.
 */
final class ProductRoutes {
    static final int PAGE = 2;
    static final int VIEWED = 10;
    private static final String AMOUNT = "(\\d{1,7}(\\.\\d{1,2})?)?";

    private ProductRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("product/info", call -> {
            JSONObject product = store.find("products", "product_id", call.param("product_id"));
            if (product == null) {
                return ShopServer.fail("This product is not available.");
            }
            JSONObject account = call.account();
            if (account != null) {
                JSONArray viewed = ids(store, account, "viewed");
                JSONArray latest = new JSONArray().put(product.getString("product_id"));
                for (int i = 0; i < viewed.length() && latest.length() < VIEWED; i++) {
                    if (!viewed.getString(i).equals(product.getString("product_id"))) {
                        latest.put(viewed.getString(i));
                    }
                }
                account.put("viewed", latest);
            }
            return ShopServer.ok().put("product", detail(server, store, product, account));
        });
        server.route("product/list", call -> {
            String start = call.param("filter_price_start");
            String end = call.param("filter_price_end");
            if (!start.matches(AMOUNT) || !end.matches(AMOUNT)) {
                return ShopServer.fail("Please enter the prices as numbers.");
            }
            String search = call.param("search");
            String category = call.param("category_id");
            String promotion = call.param("filter_promotion_id");
            String brand = call.param("manufacturer_id");
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = store.list("products");
            for (int i = 0; i < all.length(); i++) {
                JSONObject product = all.getJSONObject(i);
                if ((promotion.isEmpty() || contains(product.getJSONArray("promotion_ids"), promotion)
                        || contains(product.optJSONArray("secondary_promotion_ids"), promotion))
                        && (brand.isEmpty() || brand.equals(product.getString("manufacturer_id")))
                        && (category.matches("0?") || contains(product.getJSONArray("category_ids"), category))
                        && (product.getString("name").toLowerCase().contains(search.toLowerCase()) || search.equals(product.getString("barcode")))
                        && (!call.param("filter_availability").equals("1") || product.optInt("quantity") > 0)
                        && (start.isEmpty() || price(product).compareTo(new BigDecimal(start)) >= 0)
                        && (end.isEmpty() || price(product).compareTo(new BigDecimal(end)) <= 0)) {
                    found.add(product);
                }
            }
            String sort = call.param("sort");
            Comparator<JSONObject> order = sort.equals("price") ? Comparator.comparing(ProductRoutes::price)
                    : sort.equals("rating") ? Comparator.comparing((JSONObject p) -> new BigDecimal(p.optString("rating")))
                    : Comparator.comparing((JSONObject p) -> p.optString(sort).toLowerCase());
            found.sort(call.param("order").equals("DESC") ? order.reversed() : order);
            int page = call.page();
            JSONArray shown = new JSONArray();
            for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
                shown.put(product(store, found.get(i), call.account()));
            }
            return ShopServer.ok().put("products", shown).put("total", String.valueOf(found.size()));
        });
        server.route("product/viewed", call -> call.param("latest").equals("1") ? newest(store, call.account())
                : ShopServer.ok().put("title", "Recently Viewed")
                .put("products", call.account() == null ? new JSONArray() : products(store, call.account(), "viewed")));
        server.route("wishlist/list", call -> call.account() == null ? ShopServer.fail("Please log in again.")
                : ShopServer.ok().put("products", products(store, call.account(), "wishlist")));
        server.route("wishlist/toggle", call -> {
            JSONObject account = call.account();
            JSONObject product = store.find("products", "product_id", call.param("product_id"));
            if (account == null) {
                return ShopServer.fail("Please log in to keep a wishlist.");
            }
            if (product == null) {
                return ShopServer.fail("This product is not available.");
            }
            JSONArray wishlist = ids(store, account, "wishlist");
            for (int i = wishlist.length() - 1; i >= 0; i--) {
                if (wishlist.getString(i).equals(product.getString("product_id"))) {
                    wishlist.remove(i);
                }
            }
            if (call.param("status").equals("1")) {
                wishlist.put(product.getString("product_id"));
            }
            return ShopServer.ok();
        });
        server.route("cart/add", ProductRoutes::addToCart);
    }

    /**
     * Adds the quantity with the chosen options (option[product_option_id]=product_option_value_id) to
     * the member's cart, within the stock; answers the product's id while an option is not chosen.
     */
    private static JSONObject addToCart(Call call) throws Exception {
        JSONObject account = call.account();
        JSONObject product = call.store.find("products", "product_id", call.param("product_id"));
        if (account == null) {
            return ShopServer.fail("Please log in to add products to your cart.");
        }
        if (product == null) {
            return ShopServer.fail("This product is not available.");
        }
        int quantity = Integer.parseInt(call.param("quantity"));
        int stock = product.optInt("quantity");
        JSONObject option = new JSONObject();
        JSONArray groups = product.getJSONArray("options");
        for (int g = 0; g < groups.length(); g++) {
            String groupId = groups.getJSONObject(g).getString("product_option_id");
            JSONObject value = Store.find(groups.getJSONObject(g).getJSONArray("product_option_value"),
                    "product_option_value_id", call.param("option[" + groupId + "]"));
            if (value == null) {
                return ShopServer.ok().put("product_id", product.getString("product_id"));
            }
            option.put(groupId, value.getString("product_option_value_id"));
            stock = Math.min(stock, value.optInt("quantity"));
        }
        JSONArray cart = CartRoutes.cart(account);
        JSONObject line = CartRoutes.entry(cart, product.getString("product_id"), option);
        int total = quantity + (line == null ? 0 : line.optInt("quantity"));
        if (total > stock) {
            return ShopServer.fail(stock == 0 ? "This product is out of stock." : "Only " + stock + " of this product are in stock.");
        }
        if (line == null) {
            cart.put(new JSONObject().put("product_id", product.getString("product_id")).put("option", option)
                    .put("quantity", String.valueOf(total)));
        } else {
            line.put("quantity", String.valueOf(total));
        }
        return ShopServer.ok();
    }

    /** The account's product ids under the key, first taken from the seed's list for its email. */
    static JSONArray ids(Store store, JSONObject account, String key) throws Exception {
        if (!account.has(key)) {
            JSONObject seeded = store.find(key, "email", account.getString("email"));
            account.put(key, seeded == null ? new JSONArray() : new JSONArray(seeded.getJSONArray("product_ids").toString()));
        }
        return account.getJSONArray(key);
    }

    private static JSONArray products(Store store, JSONObject account, String key) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = ids(store, account, key);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject product = store.find("products", "product_id", ids.getString(i));
            if (product != null) {
                list.put(product(store, product, account));
            }
        }
        return list;
    }

    /** The catalog's newest products, newest first. */
    private static JSONObject newest(Store store, JSONObject account) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray products = store.list("products");
        for (int i = 0; i < products.length(); i++) {
            all.add(products.getJSONObject(i));
        }
        all.sort(Comparator.comparing((JSONObject p) -> p.optString("date_added")).reversed());
        products = new JSONArray();
        for (JSONObject product : all) {
            products.put(product(store, product, account));
        }
        return ShopServer.ok().put("title", "New Arrivals").put("products", products);
    }

    /** A product as lists show it, its money as shown text, with whether it is in the member's wishlist. */
    static JSONObject product(Store store, JSONObject product, JSONObject account) throws Exception {
        String id = product.getString("product_id");
        return new JSONObject().put("product_id", id).put("name", product.getString("name"))
                .put("manufacturer", product.getString("brand")).put("subtitle", product.getString("subtitle"))
                .put("image", product.getString("image")).put("rating", product.getString("rating"))
                .put("stock_status", product.getString("stock_status")).put("price", money(product.getString("price"), ""))
                .put("special", money(product.getString("special"), ""))
                .put("wishlist", account != null && contains(ids(store, account, "wishlist"), id))
                .put("promotions", CartRoutes.promotions(store, product.getJSONArray("promotion_ids")));
    }

    /** A product's page: a listed product with its images, options, reviews (newest first) and related products. */
    private static JSONObject detail(ShopServer server, Store store, JSONObject product, JSONObject account) throws Exception {
        JSONArray options = new JSONArray();
        JSONArray groups = product.getJSONArray("options");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray values = new JSONArray(groups.getJSONObject(g).getJSONArray("product_option_value").toString());
            for (int v = 0; v < values.length(); v++) {
                JSONObject value = values.getJSONObject(v);
                String price = value.getString("price");
                value.put("price", price.isEmpty() ? "" : money(product.getString("price"), price))
                        .put("special", price.isEmpty() ? "" : money(product.getString("special"), price));
            }
            options.put(new JSONObject(groups.getJSONObject(g).toString()).put("product_option_value", values));
        }
        JSONArray related = new JSONArray();
        JSONArray products = store.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject other = products.getJSONObject(i);
            JSONArray categories = other.getJSONArray("category_ids");
            for (int c = 0; other != product && c < categories.length(); c++) {
                if (contains(product.getJSONArray("category_ids"), categories.getString(c))) {
                    related.put(product(store, other, account));
                    break;
                }
            }
        }
        return product(store, product, account).put("manufacturer_id", product.getString("manufacturer_id"))
                .put("images", product.getJSONArray("images")).put("description", product.getString("description"))
                .put("allow_review", product.getString("allow_review"))
                .put("url", server.address() + "/index.php?route=product/product&product_id=" + product.getString("product_id"))
                .put("options", options).put("reviews", ReviewRoutes.newestFirst(store, product.getString("product_id")))
                .put("products", related);
    }

    /** What the product sells for: its special price when it has one. */
    static BigDecimal price(JSONObject product) {
        String special = product.optString("special");
        return new BigDecimal(special.isEmpty() ? product.optString("price") : special);
    }

    static boolean contains(JSONArray items, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (value.equals(items.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** A catalog amount plus an option's amount, as the app shows money; "" when the amount is "". */
    private static String money(String amount, String option) {
        return amount.isEmpty() ? "" : ShopServer.money(new BigDecimal(amount).add(option.isEmpty() ? BigDecimal.ZERO : new BigDecimal(option)));
    }
}

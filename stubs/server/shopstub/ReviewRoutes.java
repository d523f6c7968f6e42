// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/** A product's reviews, newest first, a page at a time; writing a review. */
final class ReviewRoutes {
    static final int PAGE = 5;

    private ReviewRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("review/list", call -> {
            String productId = call.param("product_id");
            if (store.find("products", "product_id", productId) == null) {
                return ShopServer.fail("This product is not available.");
            }
            JSONArray mine = newestFirst(store, productId);
            int page = call.page();
            JSONArray shown = new JSONArray();
            for (int i = (page - 1) * PAGE; i < Math.min(mine.length(), page * PAGE); i++) {
                shown.put(mine.get(i));
            }
            return ShopServer.ok().put("reviews", shown).put("total", String.valueOf(mine.length()))
                    .put("pages", String.valueOf((mine.length() + PAGE - 1) / PAGE));
        });
        server.route("review/add", call -> {
            JSONObject product = store.find("products", "product_id", call.param("product_id"));
            if (product == null || !"1".equals(product.optString("allow_review"))) {
                return ShopServer.fail("This product does not take reviews.");
            }
            String name = call.param("name").trim();
            String text = call.param("text").trim();
            if (name.isEmpty()) {
                return ShopServer.fail("Please enter your name.");
            }
            if (!call.param("rating").matches("[1-5]")) {
                return ShopServer.fail("Please choose a rating.");
            }
            if (text.isEmpty()) {
                return ShopServer.fail("Please write your review.");
            }
            store.list("reviews").put(new JSONObject().put("product_id", product.getString("product_id"))
                    .put("author", name).put("text", text).put("rating", call.param("rating"))
                    .put("date_added", LocalDate.now().toString()));
            return ShopServer.ok().put("message", "Thank you for your review.");
        });
    }

    /** The product's reviews, newest first. */
    static JSONArray newestFirst(Store store, String productId) {
        JSONArray all = store.list("reviews");
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (productId.equals(all.optJSONObject(i).optString("product_id"))) {
                mine.put(all.optJSONObject(i));
            }
        }
        return mine;
    }
}

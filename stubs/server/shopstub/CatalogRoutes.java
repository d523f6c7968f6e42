// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the shop is browsed: its top categories, or a category's featured subcategories, each with its
 * product count; its brands, with the promotions its product lists can be narrowed to.
 */
final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("catalog/categories", call -> {
            String parent = call.param("category_id");
            JSONArray found = new JSONArray();
            JSONArray all = store.list("categories");
            for (int i = 0; i < all.length(); i++) {
                JSONObject category = all.getJSONObject(i);
                if (category.getString("parent_id").equals(parent) && (parent.equals("0") || category.optBoolean("featured"))) {
                    found.put(new JSONObject(category.toString()).put("total", String.valueOf(count(store, category.getString("category_id")))));
                }
            }
            return ShopServer.ok().put("categories", found);
        });
        server.route("catalog/brands", call -> ShopServer.ok().put("brands", store.list("manufacturers"))
                .put("promotions", store.list("promotions")));
    }

    private static int count(Store store, String categoryId) throws Exception {
        int count = 0;
        JSONArray products = store.list("products");
        for (int i = 0; i < products.length(); i++) {
            count += ProductRoutes.contains(products.getJSONObject(i).getJSONArray("category_ids"), categoryId) ? 1 : 0;
        }
        return count;
    }
}

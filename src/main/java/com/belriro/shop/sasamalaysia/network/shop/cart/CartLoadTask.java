/*
 * Parses a cart answer into lines, with their chosen options and promotions, plus totals and the
 * terms fields, and reports them to the listener. The static totals parser is also used for order
 * details and for coupon, credit and referral answers.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the member's cart: its lines, totals and the terms to agree to. */
public final class CartLoadTask extends BaseTask {
    private final CartLoadListener listener;

    public CartLoadTask(String body, CartLoadListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // On failure, parsing runs over an empty object without json being read. The listener then
        // gets empty lists, "" strings and false for agree_checked.
        JSONObject answer = success ? json : new JSONObject();
        ArrayList<CartStore.CartProduct> products = new ArrayList<>();
        JSONArray rows = answer.optJSONArray("products");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            ArrayList<CartStore.CartProductOption> options = new ArrayList<>();
            // A line without an "option" array gets an empty option list.
            JSONArray chosen = row.optJSONArray("option");
            for (int o = 0; chosen != null && o < chosen.length(); o++) {
                options.add(new CartStore.CartProductOption(chosen.optJSONObject(o).optString("name"), chosen.optJSONObject(o).optString("value")));
            }
            // Prices stay strings as sent; ProductStore.promotions parses primary and secondary
            // promotions separately.
            products.add(new CartStore.CartProduct(row.optString("cart_id"), row.optString("product_id"), row.optString("image"),
                    row.optString("name"), row.optString("brand"), row.optString("original_price"), row.optString("discount_price"),
                    row.optString("price"), row.optString("quantity"), options, row.optBoolean("in_stock"),
                    ProductStore.promotions(row.optJSONArray("promotions")), ProductStore.promotions(row.optJSONArray("secondary_promotions"))));
        }
        listener.onCartLoaded(products, totals(answer), answer.optString("agree_href"), answer.optBoolean("agree_checked"),
                answer.optString("agree_title"), message, success);
    }

    /** The totals of an answer (a cart's or an order's), as the cart and the order show them. */
    public static ArrayList<CartStore.CartTotal> totals(JSONObject json) {
        ArrayList<CartStore.CartTotal> totals = new ArrayList<>();
        // A null answer or a missing "totals" array gives an empty list, so callers may pass json
        // unchecked.
        JSONArray rows = json == null ? null : json.optJSONArray("totals");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Each row keeps only its title and display text, in the order the server sent them.
            totals.add(new CartStore.CartTotal(rows.optJSONObject(i).optString("title"), rows.optJSONObject(i).optString("text")));
        }
        return totals;
    }
}

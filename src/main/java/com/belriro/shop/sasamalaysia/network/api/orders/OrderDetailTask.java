/*
 * Turns a server answer into a UserSession.Order and hands it to the listener. OrderListTask runs
 * each list entry through the same static order parser, and the totals come from
 * CartLoadTask.totals.
 */
package com.belriro.shop.sasamalaysia.network.api.orders;

import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.shop.cart.CartLoadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads one of the member's orders: header, lines and totals. */
public final class OrderDetailTask extends BaseTask {
    /**
     * Receives the parsed order, or null when the request failed.
     */
    private final OrderDetailListener listener;

    public OrderDetailTask(String body, OrderDetailListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // The answer's "order" object is only parsed on success, so a failed call never reads
        // json.
        listener.onOrderDetailResult(success ? order(json.optJSONObject("order")) : null, message, success);
    }

    /** An order as the server sends it; an order of the list has no lines or totals. */
    static UserSession.Order order(JSONObject order) {
        ArrayList<UserSession.OrderProduct> products = new ArrayList<>();
        JSONArray lines = order.optJSONArray("products");
        // A missing "products" array leaves the list empty, as for entries of the order list.
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            products.add(new UserSession.OrderProduct(line.optString("order_product_id"), line.optString("brand"),
                    line.optString("name"), line.optString("price"), line.optString("quantity"), line.optString("quantity")));
        }
        // A missing "totals" array likewise yields an empty totals list.
        return new UserSession.Order(order.optString("order_id"), order.optString("date_added"), order.optString("status"),
                order.optString("total"), order.optString("shipping_method"), products, CartLoadTask.totals(order));
    }
}

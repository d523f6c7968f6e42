/*
 * Parses the "orders" array of a successful answer entry by entry through OrderDetailTask.order,
 * and passes the resulting list to the listener.
 */
package com.belriro.shop.sasamalaysia.network.api.orders;

import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the member's orders, newest first. */
public final class OrderListTask extends BaseTask {
    private final OrderListListener listener;

    public OrderListTask(String body, OrderListListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<UserSession.Order> orders = new ArrayList<>();
        // Failure or a missing array skips the loop, so the listener always gets a list, never
        // null.
        JSONArray list = success ? json.optJSONArray("orders") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each entry's lines and totals are filled only if the entry carries them.
            orders.add(OrderDetailTask.order(list.optJSONObject(i)));
        }
        listener.onOrderListResult(orders, message, success);
    }
}

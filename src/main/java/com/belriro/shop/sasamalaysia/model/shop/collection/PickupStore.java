/*
 * Holds the member's pickup orders in static state that every screen shares: a list that loaded
 * pages are added to, the server's total as text, and the items of the order picked for its detail
 * screen. PickupItem, OrderItem and OrderOption each wrap one JSON object from the server and read
 * most fields only when asked. A PickupItem turns its "products" array into OrderItems once, when
 * it is built.
 */
package com.belriro.shop.sasamalaysia.model.shop.collection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's pickup orders loaded so far (pages appended) with the server's total, and the items
 * of the order chosen from the list, handed to its detail screen.
 */
public final class PickupStore {
    /**
     * One list for the whole app; callers add each loaded page through getItems, and nothing in
     * this class ever clears it.
     */
    private static final List<PickupItem> items = new ArrayList<>();
    /**
     * Text as the server sends it; "0" until setTotal is first called.
     */
    private static String total = "0";
    private static ArrayList<OrderItem> orderItems = new ArrayList<>();

    private PickupStore() {
    }

    public static List<PickupItem> getItems() {
        return items;
    }

    public static String getTotal() {
        return total;
    }

    public static void setTotal(String value) {
        total = value;
    }

    public static void setOrderItems(ArrayList<OrderItem> value) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getOrderItems.
        orderItems = value;
    }

    public static ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    /** One pickup order: its id, pickup location, status and whether it can be collected now. */
    public static final class PickupItem {
        private final JSONObject values;
        private final ArrayList<OrderItem> orderItems = new ArrayList<>();
        /**
         * status and ready are copied out of the JSON when the item is built, so the setters
         * change only these fields and the JSON keeps what the server sent.
         */
        private String status;
        private boolean ready;

        public PickupItem(JSONObject values) {
            this.values = values;
            status = values.optString("status");
            ready = values.optBoolean("ready");
            JSONArray products = values.optJSONArray("products");
            // A missing "products" array leaves the item with no order items.
            for (int i = 0; products != null && i < products.length(); i++) {
                orderItems.add(new OrderItem(products.optJSONObject(i)));
            }
        }

        public ArrayList<OrderItem> getOrderItems() {
            return orderItems;
        }

        public String getOrderId() {
            return values.optString("order_id");
        }

        public String getLocation() {
            return values.optString("location");
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String value) {
            status = value;
        }

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean value) {
            ready = value;
        }
    }

    /** One product of an order. */
    public static final class OrderItem {
        private final JSONObject values;

        OrderItem(JSONObject values) {
            this.values = values;
        }

        /**
         * Each getter here gives "" when its key is missing.
         */
        public String imageUrl() {
            return values.optString("image");
        }

        public String model() {
            return values.optString("model");
        }

        public String productName() {
            return values.optString("name");
        }

        public String price() {
            return values.optString("price");
        }

        public String quantity() {
            return values.optString("quantity");
        }

        public ArrayList<OrderOption> options() {
            // Builds a fresh list from "option" on every call, so changes to a returned list are
            // lost; a missing array gives an empty list.
            ArrayList<OrderOption> options = new ArrayList<>();
            JSONArray list = values.optJSONArray("option");
            for (int i = 0; list != null && i < list.length(); i++) {
                options.add(new OrderOption(list.optJSONObject(i)));
            }
            return options;
        }
    }

    public static final class OrderOption {
        private final JSONObject values;

        OrderOption(JSONObject values) {
            this.values = values;
        }

        public String name() {
            return values.optString("name");
        }

        public String value() {
            return values.optString("value");
        }
    }
}

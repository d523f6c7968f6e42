package com.belriro.shop.sasamalaysia.network.request.task;

/** With success: "" when TransactionStore holds the new data, "failed" when the server has none. */
public interface TransactionListener {
    void onResponse(Object message, boolean success);
}

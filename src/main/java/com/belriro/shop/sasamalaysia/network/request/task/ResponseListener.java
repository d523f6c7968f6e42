package com.belriro.shop.sasamalaysia.network.request.task;

/** With success: "" when TransactionObject holds the new data, "failed" when the server has none. */
public interface ResponseListener {
    void onResponse(Object message, boolean z);
}

package com.belriro.shop.sasamalaysia.network.api.cart;

/** With success: "success" (added to the cart) or "failed" (the product no longer exists). */
public interface ReorderListener {
    void onCartResult(Object result, boolean success);
}

package com.belriro.shop.sasamalaysia.network.api.cart;

/** With success: "success" (added to the cart) or "failed" (the product no longer exists). */
public interface CartActionListener {
    void onCartResult(Object obj, boolean z);
}

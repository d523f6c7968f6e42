package com.belriro.shop.sasamalaysia.network.api.cart;

/**
 * With success: productID "" when the product is in the cart; else the product whose options must be
 * chosen first (result "error").
 */
public interface CartCallback {
    void onCartResult(String productID, Object result, boolean success);
}

package com.belriro.shop.sasamalaysia.network.shop.cart;

/** Answer to a QuantityUpdateTask. */
public interface CartQuantityListener {
    void onQuantityUpdated(Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.shop.cart;

/** Answer to a CartRemoveTask, with the position it was given. */
public interface CartRemoveListener {
    void onItemRemoved(int position, Object message, boolean success);
}

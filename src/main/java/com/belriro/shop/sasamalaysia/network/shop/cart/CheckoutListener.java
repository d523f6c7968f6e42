package com.belriro.shop.sasamalaysia.network.shop.cart;

/** Answer to a CheckoutValidateTask: on failure the message is "true" when the cart asks for more than is in stock. */
public interface CheckoutListener {
    void onCheckoutResult(Object message, boolean success);
}

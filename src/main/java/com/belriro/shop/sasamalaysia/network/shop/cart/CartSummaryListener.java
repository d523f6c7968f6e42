package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

/** Answer to a CreditsLoadTask: the member's store credit (null on failure). */
public interface CartSummaryListener {
    void onCartSummaryLoaded(CartStore.CartSummary summary, boolean success);
}

package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CreditsStore;

/** Answer to a CreditsLoadTask: the member's store credit (null on failure). */
public interface CartSummaryListener {
    void onCartSummaryLoaded(CreditsStore.CartSummary summary, boolean success);
}

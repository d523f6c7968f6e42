package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import java.util.ArrayList;

/** Answer to a CreditApplyTask: the cart's totals with the store credit taken off. */
public interface CartPriceListener {
    void onPriceTotalsLoaded(ArrayList<CartStore.CartTotal> totals, Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import java.util.ArrayList;

/** Answer to a CouponApplyTask: the cart's totals with the codes taken off. */
public interface CartTotalsListener {
    void onTotalsUpdated(ArrayList<CartStore.CartTotal> totals, Object message, boolean success);
}

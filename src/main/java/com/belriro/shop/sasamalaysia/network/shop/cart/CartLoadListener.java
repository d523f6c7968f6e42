package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import java.util.ArrayList;

/** Answer to a CartLoadTask: the lines and totals (empty on failure), the terms to agree to ("" title: none), and a message to show when not "". */
public interface CartLoadListener {
    void onCartLoaded(ArrayList<CartStore.CartProduct> products, ArrayList<CartStore.CartTotal> totals, String agreeHref, boolean agreeChecked, String agreeTitle, Object message, boolean success);
}

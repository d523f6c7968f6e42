package com.belriro.shop.sasamalaysia.network.shop.checkout;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import java.util.ArrayList;

/** Answer to a ReferralApplyTask: the cart's totals with the referral code taken off. */
public interface CartRefreshListener {
    void onSummaryTotalsLoaded(ArrayList<CartStore.CartTotal> totals, Object message, boolean success);
}

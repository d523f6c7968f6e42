package com.belriro.shop.sasamalaysia.network.shop.checkout;

import com.belriro.shop.sasamalaysia.model.shop.cart.CreditsStore;

import java.util.ArrayList;

/** Answer to a CouponLoadTask: the cart's totals with the referral code taken off. */
public interface CartRefreshListener {
    void onSummaryTotalsLoaded(ArrayList<CreditsStore.CartTotal> totals, Object message, boolean success);
}

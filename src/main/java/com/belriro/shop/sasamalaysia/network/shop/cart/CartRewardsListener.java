/*
 * Declares the callback that receives the member's rewards list with the server's message and
 * outcome.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import java.util.ArrayList;

/** Answer to a RewardsLoadTask. */
public interface CartRewardsListener {
    void onRewardsLoaded(ArrayList<CartStore.CartReward> rewards, Object message, boolean success);
}

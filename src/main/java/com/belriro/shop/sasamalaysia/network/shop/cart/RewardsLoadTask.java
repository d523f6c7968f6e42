/*
 * Builds one CartStore.CartReward per entry of the answer's "rewards" array and passes the list,
 * with the message and outcome, to the listener.
 */
package com.belriro.shop.sasamalaysia.network.shop.cart;

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the member's rewards. */
public final class RewardsLoadTask extends BaseTask {
    private final CartRewardsListener listener;

    public RewardsLoadTask(String body, CartRewardsListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<CartStore.CartReward> rewards = new ArrayList<>();
        // Failure or a missing array gives an empty list, never null.
        JSONArray rows = success ? json.optJSONArray("rewards") : null;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            rewards.add(new CartStore.CartReward());
        }
        listener.onRewardsLoaded(rewards, message, success);
    }
}

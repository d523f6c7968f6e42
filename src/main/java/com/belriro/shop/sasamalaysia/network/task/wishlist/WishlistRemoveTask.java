/*
 * Keeps the list row's position from construction and gives it back with the result, so the
 * listener knows which row to drop. On success the message is replaced by "success".
 */
package com.belriro.shop.sasamalaysia.network.task.wishlist;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Takes the product on a row of the wishlist out of it. */
public final class WishlistRemoveTask extends BaseTask {
    private final WishlistRemoveListener listener;
    private final int position;

    public WishlistRemoveTask(String body, WishlistRemoveListener listener, int position) {
        super(body);
        this.listener = listener;
        this.position = position;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onDeleteResult(position, success ? "success" : message, success);
    }
}

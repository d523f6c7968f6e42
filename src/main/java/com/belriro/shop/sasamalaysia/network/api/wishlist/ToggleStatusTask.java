/*
 * Echoes the row position and the requested wishlist state back to the listener, along with the
 * server's outcome; the answer body is not read.
 */
package com.belriro.shop.sasamalaysia.network.api.wishlist;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Puts a product in the member's wishlist (status true) or takes it out. */
public final class ToggleStatusTask extends BaseTask {
    private final WishlistToggleListener listener;
    private final int position;
    /**
     * The state that was asked for, returned as is whether or not the server accepted it.
     */
    private final boolean status;

    public ToggleStatusTask(String body, WishlistToggleListener listener, int position, boolean status) {
        super(body);
        this.listener = listener;
        this.position = position;
        this.status = status;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onWishlistResult(position, status, message, success);
    }
}

/*
 * On success, converts the reply's products array through ProductStore.products and hands it to
 * the listener. On failure the listener gets null, along with the message and flag.
 */
package com.belriro.shop.sasamalaysia.network.task.wishlist;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads the member's wishlist. */
public final class WishlistLoadTask extends BaseTask {
    private final WishlistListener listener;

    public WishlistLoadTask(String body, WishlistListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        listener.onWishlistLoaded(success ? ProductStore.products(json.optJSONArray("products")) : null, message, success);
    }
}

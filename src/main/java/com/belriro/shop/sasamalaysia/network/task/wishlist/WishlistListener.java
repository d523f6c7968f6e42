/*
 * result is null when isSuccess is false; response carries the server's message.
 */
package com.belriro.shop.sasamalaysia.network.task.wishlist;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import java.util.ArrayList;

public interface WishlistListener {
    void onWishlistLoaded(ArrayList<ProductStore.Product> result, Object response, boolean isSuccess);
}

package com.belriro.shop.sasamalaysia.network.api.wishlist;

/** status: whether the product at the position is now in the wishlist. */
public interface WishlistToggleListener {
    void onWishlistResult(int position, boolean status, Object result, boolean success);
}

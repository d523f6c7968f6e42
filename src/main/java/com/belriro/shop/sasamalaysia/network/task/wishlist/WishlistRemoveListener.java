package com.belriro.shop.sasamalaysia.network.task.wishlist;

/** With success: "success" when the product at the position is out of the wishlist. */
public interface WishlistRemoveListener {
    void onDeleteResult(int position, Object result, boolean isSuccess);
}

package com.belriro.shop.sasamalaysia.network.task.wishlist;

/** With success: "success" when the product at the position is out of the wishlist. */
public interface ProductListListener {
    void onDeleteResult(int position, Object result, boolean isSuccess);
}

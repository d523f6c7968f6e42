package com.belriro.shop.sasamalaysia.network.task.wishlist;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductFilterState;

import java.util.ArrayList;

public interface WishlistListener {
    void onWishlistLoaded(ArrayList<ProductFilterState.Product> result, Object response, boolean isSuccess);
}

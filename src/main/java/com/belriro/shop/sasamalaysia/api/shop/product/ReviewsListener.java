package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import java.util.ArrayList;

public interface ReviewsListener {
    /** total: the number of pages; totalReview: the number of reviews (both "0" when none came). */
    void onReviewsLoaded(ArrayList<ProductStore.ProductReview> reviewArrayList, String total, String totalReview,
                         Object message, boolean success);
}

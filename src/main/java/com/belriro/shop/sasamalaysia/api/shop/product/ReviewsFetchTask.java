/*
 * Posts a review query and turns the JSON answer into one listener call. The "reviews" array goes
 * through ProductStore.reviews, and the answer's "pages" and "total" strings go in as the
 * listener's total and totalReview.
 */
package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads one page of a product's reviews. */
public final class ReviewsFetchTask extends BaseTask {
    private final ReviewsListener listener;

    public ReviewsFetchTask(String body, ReviewsListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        // A missing answer is treated as an empty object, so the listener is called every time,
        // with "0" for both counts.
        JSONObject answer = json == null ? new JSONObject() : json;
        listener.onReviewsLoaded(ProductStore.reviews(answer.optJSONArray("reviews")), answer.optString("pages", "0"),
                answer.optString("total", "0"), message, success);
    }
}

package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductFilterState;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads one page of a product's reviews. */
public final class ReviewsFetchTask extends BaseTask {
    private final ReviewsListener listener;

    public ReviewsFetchTask(String body, ReviewsListener listener) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<ProductFilterState.ProductReview> reviews = new ArrayList<>();
        JSONArray list = json == null ? null : json.optJSONArray("reviews");
        for (int i = 0; list != null && i < list.length(); i++) {
            reviews.add(new ProductFilterState.ProductReview(list.optJSONObject(i)));
        }
        listener.onReviewsLoaded(reviews, json == null ? "0" : json.optString("pages", "0"),
                json == null ? "0" : json.optString("total", "0"), message, success);
    }
}

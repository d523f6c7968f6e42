/*
 * Builds a FeaturedCategory from each element of the reply's categories array, then passes the
 * list, message and success flag to the callback.
 */
package com.belriro.shop.sasamalaysia.network.shop.category;

import com.belriro.shop.sasamalaysia.model.shop.category.FeaturedCategory;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the featured subcategories of the category sent, or the shop's top categories for category "0". */
public final class CategoriesFetchTask extends BaseTask {
    private final CategoriesCallback callback;

    public CategoriesFetchTask(String body, CategoriesCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        ArrayList<FeaturedCategory> categories = new ArrayList<>();
        // On failure the reply is not read, so the callback gets an empty list rather than null. A
        // missing array also gives an empty list.
        JSONArray list = success ? json.optJSONArray("categories") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            categories.add(new FeaturedCategory(list.optJSONObject(i)));
        }
        callback.onFeaturedCategoriesLoaded(categories, message, success);
    }
}

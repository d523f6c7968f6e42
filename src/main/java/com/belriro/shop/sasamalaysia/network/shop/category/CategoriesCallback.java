/*
 * Receives the featured categories parsed from a reply, with the server's message and success
 * flag.
 */
package com.belriro.shop.sasamalaysia.network.shop.category;

import com.belriro.shop.sasamalaysia.model.shop.category.FeaturedCategory;

import java.util.ArrayList;

public interface CategoriesCallback {
    void onFeaturedCategoriesLoaded(ArrayList<FeaturedCategory> featuredCategories, Object message, boolean success);
}

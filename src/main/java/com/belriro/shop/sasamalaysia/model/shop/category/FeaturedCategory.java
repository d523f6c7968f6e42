package com.belriro.shop.sasamalaysia.model.shop.category;

import org.json.JSONObject;

/** A category the shop lists: one of its top categories, or a featured subcategory of a category. */
public final class FeaturedCategory {
    private final JSONObject values;

    public FeaturedCategory(JSONObject values) {
        this.values = values;
    }

    public String categoryId() {
        return values.optString("category_id");
    }

    public String name() {
        return values.optString("name");
    }

    /** The heading of its product list. */
    public String title() {
        return values.optString("name");
    }

    /** How many products it holds. */
    public String totalCount() {
        return values.optString("total");
    }
}

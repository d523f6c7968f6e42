package com.belriro.shop.sasamalaysia.model.shop.product;

import org.json.JSONObject;

/** The shop's product models. */
public final class ProductFilterState {
    private ProductFilterState() {
    }

    /** One review of a product, as the server sent it. */
    public static final class ProductReview {
        private final JSONObject values;

        public ProductReview(JSONObject values) {
            this.values = values;
        }

        public String getAuthor() {
            return values.optString("author");
        }

        public String getText() {
            return values.optString("text");
        }

        public String getDateAdded() {
            return values.optString("date_added");
        }

        public String getRating() {
            return values.optString("rating");
        }
    }

    /** A promotion a product is in: its name, and its id as the value the promotion page opens with. */
    public static final class ProductPromotion {
        private final JSONObject values;

        public ProductPromotion(JSONObject values) {
            this.values = values;
        }

        public String getTitle() {
            return values.optString("name");
        }

        public String getValue() {
            return values.optString("promotion_id");
        }
    }
}

package com.belriro.shop.sasamalaysia.model.shop.product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The shop's product models, each over the JSON object the server sent. */
public final class ProductStore {
    /** What the filter page chose last, which a product list reads when it comes back (key to value, "" = any). */
    public static final HashMap<String, Object> filters = new HashMap<>();

    private ProductStore() {
    }

    /** The products of a list the server sent. */
    public static ArrayList<Product> products(JSONArray items) {
        ArrayList<Product> products = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            products.add(new Product(items.optJSONObject(i)));
        }
        return products;
    }

    /** The promotions of a list the server sent. */
    public static ArrayList<ProductPromotion> promotions(JSONArray items) {
        ArrayList<ProductPromotion> promotions = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            promotions.add(new ProductPromotion(items.optJSONObject(i)));
        }
        return promotions;
    }

    /** The reviews of a list the server sent. */
    public static ArrayList<ProductReview> reviews(JSONArray items) {
        ArrayList<ProductReview> reviews = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            reviews.add(new ProductReview(items.optJSONObject(i)));
        }
        return reviews;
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

    /** A product as a list shows it; price, special, stock status and wishlist change with the user's choices. */
    public static class Product {
        final JSONObject values;
        private final ArrayList<ProductPromotion> promotions;

        public Product(JSONObject values) {
            this.values = values;
            promotions = promotions(values.optJSONArray("promotions"));
        }

        public String getProductId() {
            return values.optString("product_id");
        }

        public String getName() {
            return values.optString("name");
        }

        public String getManufacturer() {
            return values.optString("manufacturer");
        }

        public String getSubtitle() {
            return values.optString("subtitle");
        }

        public String getImageUrl() {
            return values.optString("image");
        }

        public String getRating() {
            return values.optString("rating");
        }

        public String getStockStatus() {
            return values.optString("stock_status");
        }

        public void setStockStatus(String stockStatus) {
            set("stock_status", stockStatus);
        }

        public String getPrice() {
            return values.optString("price");
        }

        public void setPrice(String price) {
            set("price", price);
        }

        /** The special price, "" when there is none. */
        public String getSpecial() {
            return values.optString("special");
        }

        public void setSpecial(String special) {
            set("special", special);
        }

        /** Whether the product is in the member's wishlist. */
        public Boolean getWishlist() {
            return values.optBoolean("wishlist");
        }

        public void setWishlist(Boolean wishlist) {
            set("wishlist", wishlist);
        }

        public ArrayList<ProductPromotion> getPromotions() {
            return promotions;
        }

        private void set(String key, Object value) {
            try {
                values.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One product's page: its images, options, reviews and related products besides what a list shows. */
    public static final class ProductDetail extends Product {
        private final ArrayList<String> images = new ArrayList<>();
        private final ArrayList<ProductOption> options = new ArrayList<>();
        private final ArrayList<ProductReview> reviews;
        private final ArrayList<Product> products;

        public ProductDetail(JSONObject values) {
            super(values);
            JSONArray items = values.optJSONArray("images");
            for (int i = 0; items != null && i < items.length(); i++) {
                images.add(items.optString(i));
            }
            items = values.optJSONArray("options");
            for (int i = 0; items != null && i < items.length(); i++) {
                options.add(new ProductOption(items.optJSONObject(i)));
            }
            reviews = reviews(values.optJSONArray("reviews"));
            products = products(values.optJSONArray("products"));
        }

        public String getManufacturerId() {
            return values.optString("manufacturer_id");
        }

        /** The images after the main one. */
        public ArrayList<String> getImages() {
            return images;
        }

        public String getDescription() {
            return values.optString("description");
        }

        /** "1" when members may review the product. */
        public String getAllowReview() {
            return values.optString("allow_review");
        }

        public String getLocation() {
            return values.optString("location");
        }

        /** The product's page on the shop's web site. */
        public String getUrl() {
            return values.optString("url");
        }

        public ArrayList<ProductOption> getOptions() {
            return options;
        }

        public ArrayList<ProductReview> getReviews() {
            return reviews;
        }

        /** The related products. */
        public ArrayList<Product> getProducts() {
            return products;
        }
    }

    /** An option group of a product, such as its size. */
    public static final class ProductOption {
        private final JSONObject values;
        private final ArrayList<ProductOptionValue> productOptionValue = new ArrayList<>();

        public ProductOption(JSONObject values) {
            this.values = values;
            JSONArray items = values.optJSONArray("product_option_value");
            for (int i = 0; items != null && i < items.length(); i++) {
                productOptionValue.add(new ProductOptionValue(items.optJSONObject(i)));
            }
        }

        public String getProductOptionId() {
            return values.optString("product_option_id");
        }

        public String getName() {
            return values.optString("name");
        }

        public ArrayList<ProductOptionValue> getProductOptionValue() {
            return productOptionValue;
        }
    }

    /** One value of an option group, with the price, special and stock it gives the product ("" = the product's own). */
    public static final class ProductOptionValue {
        private final JSONObject values;

        public ProductOptionValue(JSONObject values) {
            this.values = values;
        }

        public String getProductOptionValueId() {
            return values.optString("product_option_value_id");
        }

        public String getName() {
            return values.optString("name");
        }

        public String getPrice() {
            return values.optString("price");
        }

        public String getSpecial() {
            return values.optString("special");
        }

        public String getQuantity() {
            return values.optString("quantity");
        }

        public String getImage() {
            return values.optString("image");
        }

        public String getThumb() {
            return values.optString("thumb");
        }
    }
}

package com.belriro.shop.sasamalaysia.api.shop.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import java.util.ArrayList;

/** productTotal: how many products match in all pages. */
public interface SearchListener {
    void onProductsLoaded(ArrayList<ProductStore.Product> products, String productTotal, Object message, boolean success);
}

package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductFilterState;

import java.util.ArrayList;

public interface LatestProductsListener {
    void onLatestProductsLoaded(String title, ArrayList<ProductFilterState.Product> products, Object result, boolean status);
}

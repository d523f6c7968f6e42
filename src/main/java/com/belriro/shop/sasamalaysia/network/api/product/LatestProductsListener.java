package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

import java.util.ArrayList;

/**
 * title is "" and products is null when the request failed; result carries the server's message.
 */
public interface LatestProductsListener {
    void onLatestProductsLoaded(String title, ArrayList<ProductStore.Product> products, Object result, boolean status);
}

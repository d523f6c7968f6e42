package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore;

/**
 * productDetail is null on failure; otherwise it is built from the answer's "product" object.
 */
public interface ProductDetailCallback {
    void onProductDetailLoaded(ProductStore.ProductDetail productDetail, Object result, boolean status);
}

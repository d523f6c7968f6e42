package com.belriro.shop.sasamalaysia.network.api.product;

import com.belriro.shop.sasamalaysia.model.shop.product.ProductFilterState;

public interface ViewedProductsCallback {
    void onProductDetailLoaded(ProductFilterState.ProductDetail productDetail, Object result, boolean status);
}

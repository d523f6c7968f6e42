package com.belriro.shop.sasamalaysia.service.shop.collection;

public interface ResponseListener {
    void onResult(Object result, boolean status);
}

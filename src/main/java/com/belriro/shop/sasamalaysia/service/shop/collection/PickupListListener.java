/*
 * result carries the server's message; status is the success flag.
 */
package com.belriro.shop.sasamalaysia.service.shop.collection;

public interface PickupListListener {
    void onResult(Object result, boolean status);
}

package com.belriro.shop.sasamalaysia.network.shop.collection;

public interface CollectionCallback {
    /** message: the server's text; "invalid" when it refused the session, "" when it could not be reached. */
    void onCollectionResult(Object message, boolean isSuccessful);
}

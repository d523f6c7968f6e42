package com.belriro.shop.sasamalaysia.network.listeners;

/** Answer to a request whose result is only success and the server's message. */
public interface ActivityCallback {
    void showResult(Object message, boolean success);
}

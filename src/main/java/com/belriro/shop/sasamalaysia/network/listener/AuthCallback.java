package com.belriro.shop.sasamalaysia.network.listener;

/** Answer to a VerifyRequestTask. */
public interface AuthCallback {
    /** The saved login still holds: the app code to keep and the new session token. */
    void onAuthCodeReceived(String code, String token);

    /** The saved login no longer holds, or the server could not be reached. */
    void onAuthCancelled();
}

package com.belriro.shop.sasamalaysia.network.task.account;

/** Answer to an AccountInfoTask: on success the session's profile holds the member as the server has it. */
public interface AccountInfoCallback {
    void onResult(Object message, boolean success);
}

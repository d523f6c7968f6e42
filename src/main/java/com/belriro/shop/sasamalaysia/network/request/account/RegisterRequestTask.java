package com.belriro.shop.sasamalaysia.network.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Sends a registration step: step 1 checks the form, step 2 creates the account. */
public final class RegisterRequestTask extends BaseTask {
    public RegisterRequestTask(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

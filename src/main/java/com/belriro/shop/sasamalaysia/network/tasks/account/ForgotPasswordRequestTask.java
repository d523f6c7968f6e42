package com.belriro.shop.sasamalaysia.network.tasks.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Asks for a password reset mail: "" when it was sent, "failed" for an email not on file. */
public final class ForgotPasswordRequestTask extends BaseTask {
    public ForgotPasswordRequestTask(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

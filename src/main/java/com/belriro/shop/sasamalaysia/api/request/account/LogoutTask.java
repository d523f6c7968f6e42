/*
 * Passes the request body and callback to BaseTask unchanged and adds no handling of its own.
 */
package com.belriro.shop.sasamalaysia.api.request.account;

import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

/** Ends the member's session on the server. */
public final class LogoutTask extends BaseTask {
    public LogoutTask(String body, ActivityCallback callback) {
        super(body, callback);
    }
}

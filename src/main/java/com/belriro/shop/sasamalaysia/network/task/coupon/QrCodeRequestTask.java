package com.belriro.shop.sasamalaysia.network.task.coupon;

import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Sends a scanned QR code: the server adds the coupon of a known code to the member's list. */
public final class QrCodeRequestTask extends BaseTask {
    private final QrScanCallback callback;

    public QrCodeRequestTask(String body, QrScanCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.onResponse(message, success);
    }
}

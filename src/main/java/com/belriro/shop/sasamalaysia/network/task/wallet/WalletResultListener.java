package com.belriro.shop.sasamalaysia.network.task.wallet;

/** Answer to a WalletRequestTask: on success with "" the wallet data holds the page asked for. */
public interface WalletResultListener {
    void onResponse(Object response, boolean success);
}

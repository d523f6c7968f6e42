package com.belriro.shop.sasamalaysia.d.b.f;

/** Answer to a WalletRequestTask: on success with "" the wallet data holds the page asked for. */
public interface WalletResultListener {
    void onResponse(Object response, boolean success);
}

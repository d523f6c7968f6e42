package com.belriro.shop.sasamalaysia.network.request.inbox;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * messages is empty, never null, on failure; each Bundle holds "title" and "url".
 */
public interface InboxCallback {
    void onInboxLoaded(ArrayList<Bundle> messages, Object message, boolean success);
}

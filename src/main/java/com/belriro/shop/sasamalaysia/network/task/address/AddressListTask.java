/*
 * On success, empties the shared address book and refills it in the server's order. It adds one
 * entry per element of the reply's addresses array, built by AddressInfoTask.entry, and then tells
 * the callback.
 */
package com.belriro.shop.sasamalaysia.network.task.address;

import com.belriro.shop.sasamalaysia.data.account.AddressBook;
import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.api.address.AddressInfoTask;
import com.belriro.shop.sasamalaysia.network.callback.AddressListCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists the member's addresses into the address book, in place of the ones it held. */
public final class AddressListTask extends BaseTask {
    private final AddressListCallback callback;

    public AddressListTask(String body, AddressListCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            // Clearing first makes the list replace the held entries rather than add to them. On
            // failure nothing is cleared and the old entries stay.
            AddressBook.INSTANCE.getEntries().clear();
            JSONArray addresses = json.optJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                AddressBook.INSTANCE.getEntries().add(AddressInfoTask.entry(addresses.optJSONObject(i)));
            }
        }
        callback.onRequestFinished(message, success);
    }
}

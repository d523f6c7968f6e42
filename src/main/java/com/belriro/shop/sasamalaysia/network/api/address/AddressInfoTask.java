/*
 * Requests one address. When the server reports success, it builds an entry from the answer's
 * "address" object and makes that AddressBook's current entry before it tells the callback. On
 * failure the current entry stays as it was, and the callback gets the server's message, or ""
 * when no answer came.
 */
package com.belriro.shop.sasamalaysia.network.api.address;

import com.belriro.shop.sasamalaysia.data.account.AddressBook;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Loads one of the member's addresses as the address book's current entry. */
public final class AddressInfoTask extends BaseTask {
    private final AddressCallback callback;

    public AddressInfoTask(String body, AddressCallback callback) {
        super(body);
        this.callback = callback;
    }

    /** An address as the server sends it, in the list and alone. */
    public static AddressBook.AddressEntry entry(JSONObject address) {
        // A missing string key gives "" and a missing "default" gives false.
        return new AddressBook.AddressEntry(address.optString("address_id"), address.optString("name"),
                address.optString("firstname"), address.optString("lastname"), address.optString("company"),
                address.optString("address_1"), address.optString("address_2"), address.optString("city"),
                address.optString("postcode"), address.optString("zone_id"), address.optBoolean("default"));
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            AddressBook.INSTANCE.setCurrent(entry(json.optJSONObject("address")));
        }
        callback.onAddressInfo(message, success);
    }
}

/*
 * On success, builds a profile from the reply's account object with CardLookupTask.profile. It
 * then sets barcode, card image, member text and points from the same object and stores the result
 * as the session's profile. The callback runs whether or not the request succeeded.
 */
package com.belriro.shop.sasamalaysia.network.task.account;

import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.BaseTask;
import com.belriro.shop.sasamalaysia.network.request.member.CardLookupTask;

import org.json.JSONObject;

/**
 * Loads the signed-in member's account, or saves changes to it (the server answers a save with the
 * changed account), into the session's profile.
 */
public final class AccountInfoTask extends BaseTask {
    private final AccountInfoCallback callback;

    public AccountInfoTask(String body, AccountInfoCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            JSONObject account = json.optJSONObject("account");
            UserSession.UserProfile profile = CardLookupTask.profile(account);
            profile.setBarcode(account.optString("barcode"));
            profile.setCardImage(account.optString("card_image"));
            profile.setMemberText(account.optString("member_text"));
            profile.setPoints(account.optString("points"));
            // The profile is stored before the callback runs, so the callback can read the new
            // profile from the session.
            UserSession.INSTANCE.setProfile(profile);
        }
        callback.onResult(message, success);
    }
}

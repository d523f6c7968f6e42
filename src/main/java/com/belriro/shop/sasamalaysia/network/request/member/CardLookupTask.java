package com.belriro.shop.sasamalaysia.network.request.member;

import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONObject;

/** Looks a member card up; a card on file fills the profile the registration form starts from. */
public final class CardLookupTask extends BaseTask {
    private final CardLookupCallback callback;

    public CardLookupTask(String body, CardLookupCallback callback) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        if (success) {
            UserSession.INSTANCE.setProfile(profile(json.optJSONObject("member")));
        }
        callback.onResult(message, success);
    }

    /** A member's profile as the server sends it, for a card on file and for the signed-in account. */
    public static UserSession.UserProfile profile(JSONObject member) {
        return new UserSession.UserProfile(
                member.optString("firstname"), member.optString("lastname"), member.optString("email"),
                member.optString("telephone"), member.optString("card_number"),
                member.optString("sms"), member.optString("newsletter"));
    }
}

package com.belriro.shop.sasamalaysia.data.settings;

import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.general.GeneralSettingsTask;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The general settings the server sends at launch. Each value is "" until they have loaded, and
 * stays "" when the server leaves it out.
 */
public final class AppSettings {
    public static final AppSettings sharedInstance = new AppSettings();

    private JSONObject values = new JSONObject();

    public void update(JSONObject settings) {
        values = settings;
    }

    /** Asks the server for the general settings again. */
    public void reload() {
        new GeneralSettingsTask(new RequestEncoder().encode(new ArrayList<>()))
                .execute("https://api.store.example/index.php?route=app/general");
    }

    public String getStatus() {
        return values.optString("status");
    }

    public String getPromotionImage() {
        return values.optString("promotion_image");
    }

    public String getPromotionLink() {
        return values.optString("promotion_link");
    }

    public String getPreloadImage() {
        return values.optString("preload_image");
    }

    public String getProfileImage() {
        return values.optString("profile_image");
    }

    public String getAvatarUrl() {
        return values.optString("avatar_url");
    }

    public String getLoginBackground() {
        return values.optString("login_background");
    }

    public String getForgotPasswordBackground() {
        return values.optString("forgot_password_background");
    }

    /** The PIN the store's staff enter to let a member use an e-coupon. */
    public String getCouponPin() {
        return values.optString("coupon_pin");
    }
}

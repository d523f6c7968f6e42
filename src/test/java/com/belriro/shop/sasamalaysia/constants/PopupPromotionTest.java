/*
 * Checks where the promotion popup's buttons lead. openPopup reloads the app settings and waits
 * for a promotion image before starting the popup, so the popup always starts with settings in
 * place. A link in the app's own scheme is followed inside the app and carries its category on,
 * while an https link and the close button both go back to the main screen.
 */
package com.belriro.shop.sasamalaysia.constants;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopFragment;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;

import org.junit.Test;

public class PopupPromotionTest extends AppTestCase {
    private PopupPromotionActivity openPopup() {
        AppSettings.sharedInstance.reload();
        waitFor(() -> !AppSettings.sharedInstance.getPromotionImage().isEmpty());
        return start(PopupPromotionActivity.class);
    }

    @Test
    public void promotionButtonFollowsAnInAppLink() {
        PopupPromotionActivity popup = openPopup();
        popup.findViewById(R.id.promotionButton).performClick();
        // The popup opens the shop screen, which passes the category id from the link's query on
        // to the next screen it starts.
        ShopFragment shop = start(ShopFragment.class, nextScreen(popup));
        assertEquals("20", nextScreen(shop).getStringExtra("categoryID"));
        // The category travels only as an intent extra; no categoryID is left behind in default
        // preferences.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(popup).getString("categoryID", ""));
    }

    @Test
    public void promotionButtonWithoutInAppLinkAndCloseOpenTheMainScreen() throws Exception {
        // An https link takes the place of the default in-app link before the settings are
        // reloaded.
        server.store.data.getJSONObject("settings").put("promotion_link", "https://shop.example/sale");
        PopupPromotionActivity popup = openPopup();
        popup.findViewById(R.id.promotionButton).performClick();
        Intent next = nextScreen(popup);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        popup.findViewById(R.id.closeButton).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(popup).getComponent().getClassName());
    }
}

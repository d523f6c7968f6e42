/*
 * Checks coupon QR scanning, reached through the main screen's "qrscan" extra. scan starts the
 * main screen with that extra and starts the scanner from the Intent it produced. It then waits
 * for a non-empty session token and shows the code to the camera. One test clears the token before
 * scanning and expects the known code's coupon stored for the member. Another expects the server's
 * message for an unknown code and no new coupon. The last checks that the camera is off while the
 * screen is away.
 */
package com.belriro.shop.sasamalaysia.controller.coupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CouponScannerTest extends AppTestCase {
    /** Opens the scanner as the main screen's "qrscan" extra does, and has the camera read a QR code. */
    private static void scan(String code) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("qrscan", "qrscan"));
        CouponScannerPageActivity scanner = start(CouponScannerPageActivity.class, nextScreen(main));
        // Where the token was cleared beforehand, this wait passes only once the app has set a new
        // one.
        waitFor(() -> !UserSession.INSTANCE.getToken().isEmpty());
        showToCamera(scanner(scanner, R.id.scanner_layout), code, BarcodeFormat.QR_CODE);
    }

    @Test
    public void aKnownCodeAddsItsCouponAfterLoggingBackIn() throws Exception {
        logIn();
        UserSession.INSTANCE.setToken("");
        scan("SHOP-FRAGRANCE-30");
        assertEquals("The coupon has been added to your list.", alertMessage());
        JSONObject added = server.store.find("member_coupons", "coupon_no", "EC10000005");
        assertEquals("aina@example.com", added.getString("email"));
        // The scanned code resolves to coupon 2, issued to the member as coupon number EC10000005.
        assertEquals("2", added.getString("coupon_id"));
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() throws Exception {
        logIn();
        scan("NOT-A-COUPON");
        assertEquals("This QR code is not a coupon.", alertMessage());
        // The store still holds its 4 member coupons, so the unknown code added none.
        assertEquals(4, server.store.list("member_coupons").length());
    }

    @Test
    public void theCameraIsOffWhileTheScreenIsAway() {
        startScannerAwayAndBack(CouponScannerPageActivity.class, null, R.id.scanner_layout);
    }
}

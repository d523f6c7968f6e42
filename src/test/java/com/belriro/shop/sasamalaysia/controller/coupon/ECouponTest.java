/*
 * Checks the e-coupon detail screen, opened from the main screen's lists of available and used
 * coupons. openCoupon clicks a list entry, waits for its two rows and checks the chosen row's
 * text. It then starts the detail page from the Intent the row click produced. usePin waits for
 * the settings that hold the PIN, presses use, types the PIN and runs the main looper. The tests
 * cover a right PIN, which shows the barcode and marks the coupon used on the server, and a wrong
 * PIN. They also cover the buttons of used and expired coupons, and a coupon used elsewhere in the
 * meantime.
 */
package com.belriro.shop.sasamalaysia.controller.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.coupon.CouponStore;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ECouponTest extends AppTestCase {
    @Before
    public void logInWithTheScreenAtHalfBrightness() {
        logIn();
    }

    /** Opens a row of the main screen's available (or used) e-coupons, as a tap there does. */
    private CouponDetailPageActivity openCoupon(int entry, int position, String expectedRow) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(entry).performClick();
        ListView list = main.findViewById(R.id.mainList);
        // Both lists hold two rows in the test data, so a count of 2 shows that the chosen list
        // has loaded.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(expectedRow, list.getAdapter().getItem(position));
        // performItemClick takes (view, position, id); the position doubles as the id, and no row
        // view is passed.
        list.performItemClick(null, position, position);
        return start(CouponDetailPageActivity.class, nextScreen(main));
    }

    /** Types the PIN into the "use" dialog and submits it, once the settings holding the PIN have loaded. */
    private static void usePin(CouponDetailPageActivity detail, String pin) {
        // A non-empty PIN shows the settings have loaded; only then is the use button pressed.
        waitFor(() -> !AppSettings.sharedInstance.getCouponPin().isEmpty());
        detail.findViewById(R.id.useCouponButton).performClick();
        enter(pin);
        // idle() runs the queued main-thread work, so the dialog that answers the PIN is up before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(CouponDetailPageActivity detail, int id) {
        // Text is trimmed so the assertions compare only the visible words.
        return ((TextView) detail.findViewById(id)).getText().toString().trim();
    }

    private JSONObject memberCoupon(int index) {
        // optJSONObject returns null rather than throwing for an index past the end.
        return server.store.list("member_coupons").optJSONObject(index);
    }

    @Test
    public void theRightPinRedeemsTheCouponAndShowsItsBarcode() throws Exception {
        CouponDetailPageActivity detail = openCoupon(R.id.availableCouponsEntry, 0, "RM10 off any purchase\nValid till 2030-12-31");
        assertEquals("RM10 off any purchase", text(detail, R.id.couponTitle));
        assertEquals("Valid till 2030-12-31", text(detail, R.id.couponDate));
        assertEquals("Discount value: $10.00", text(detail, R.id.couponDescription));
        assertEquals("Spend RM 50 or more. One coupon per purchase.", text(detail, R.id.couponTerms));

        usePin(detail, "2468");
        AlertDialog barcode = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("EC10000001", ((TextView) barcode.findViewById(R.id.barcodeLabel)).getText().toString());
        assertNotNull(((ImageView) barcode.findViewById(R.id.barcodeImage)).getDrawable());
        Button use = detail.findViewById(R.id.useCouponButton);
        assertFalse(use.isEnabled());
        assertEquals("Used", use.getText().toString());
        // The server marks the coupon used asynchronously, so used_date is polled. The barcode
        // dialog and the button change are checked before it.
        waitFor(() -> !memberCoupon(0).optString("used_date").isEmpty());
        barcode.findViewById(R.id.barcodeOkayBtn).performClick();
        // Once the barcode dialog is dismissed, the local coupon store has no available coupons
        // left.
        assertTrue(CouponStore.INSTANCE.getAvailableCoupons().isEmpty());
    }

    @Test
    public void aWrongPinSaysSoAndRedeemsNothing() throws Exception {
        usePin(openCoupon(R.id.availableCouponsEntry, 0, "RM10 off any purchase\nValid till 2030-12-31"), "1111");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The PIN is not correct.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // used_date is still the empty string, so the server did not redeem the coupon.
        assertEquals("", memberCoupon(0).getString("used_date"));
    }

    @Test
    public void usedAndExpiredCouponsCannotBeUsed() {
        // Position 0 of the used list is the same RM10 coupon, marked Used. Position 1 is valid
        // only until 2020-01-31 and is labelled Expired.
        Button used = openCoupon(R.id.usedCouponsEntry, 0, "RM10 off any purchase\nValid till 2030-12-31").findViewById(R.id.useCouponButton);
        assertFalse(used.isEnabled());
        assertEquals("Used", used.getText().toString());
        Button expired = openCoupon(R.id.usedCouponsEntry, 1, "Birthday treat RM20\nValid till 2020-01-31").findViewById(R.id.useCouponButton);
        assertFalse(expired.isEnabled());
        assertEquals("Expired", expired.getText().toString());
    }

    @Test
    public void aCouponUsedElsewhereMeanwhileIsRefusedByTheServer() throws Exception {
        CouponDetailPageActivity detail = openCoupon(R.id.availableCouponsEntry, 0, "RM10 off any purchase\nValid till 2030-12-31");
        // The coupon is marked used in the server store after the screen has opened. The alert
        // then carries the server's refusal.
        memberCoupon(0).put("used_date", "2026-12-01");
        usePin(detail, "2468");
        assertEquals("This coupon has already been used.", alertMessage());
    }
}

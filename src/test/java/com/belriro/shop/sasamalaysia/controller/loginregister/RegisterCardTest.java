/*
 * Checks the member-card step of registration, typed and scanned. A typed number is shown in
 * groups of four, and the next button looks the card up, opening the detail form with the found
 * profile in UserSession. A scanned CODE_128 card fills the same field, and the camera stops while
 * the lookup is out. An unknown card shows the server's message and the preview starts again.
 * Further tests check that the camera is off while the screen is away, and that "not a member"
 * clears the profile, opens the detail form and finishes this screen.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RegisterCardTest extends AppTestCase {
    @Test
    public void typedCardNumberIsGroupedAndLooksTheMemberUp() {
        RegisterPageViewController page = start(RegisterPageViewController.class);
        EditText field = page.findViewById(R.id.registerMembercardNumberField);
        field.setText("8888-0000-1111-2222-3");
        // Only the first 16 digits are kept and grouped: "8888-0000-1111-2222-3" loses its dashes
        // and the trailing 3.
        assertEquals("8888 0000 1111 2222", field.getText().toString());
        page.findViewById(R.id.nextButton).performClick();
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        assertEquals("Mei Ling", UserSession.INSTANCE.getProfile().getFirstName());
        // The profile stores the card number without the grouping spaces.
        assertEquals("8888000011112222", UserSession.INSTANCE.getProfile().getCardNumber());
    }

    @Test
    public void scannedCardIsLookedUpAndAnUnknownCardShowsTheServersMessage() throws Exception {
        RegisterPageViewController page = start(RegisterPageViewController.class);
        ZXingScannerView scanner = scanner(page, R.id.scannerContainer);
        EditText field = page.findViewById(R.id.registerMembercardNumberField);
        // Shown as CODE_128, the number fills the field just as typing does.
        showToCamera(scanner, "1111222233334444", BarcodeFormat.CODE_128);
        assertEquals("1111 2222 3333 4444", field.getText().toString());
        // The camera shows nothing more until the lookup answers, so a card held in view is looked up once.
        assertFalse(shadowOf(camera(scanner)).isPreviewing());
        assertEquals("This member card is not on file.", alertMessage());
        // Once the alert is shown the preview runs again, so another card can be scanned.
        assertTrue(shadowOf(camera(scanner)).isPreviewing());

        showToCamera(scanner, "8888000011112222", BarcodeFormat.CODE_128);
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void theCameraIsOffWhileTheScreenIsAway() {
        startScannerAwayAndBack(RegisterPageViewController.class, null, R.id.scannerContainer);
    }

    @Test
    public void notAMemberOpensAnEmptyForm() {
        // A profile is set first so the test can see that the button clears it.
        UserSession.INSTANCE.setProfile(new UserSession.UserProfile());
        RegisterPageViewController page = start(RegisterPageViewController.class);
        page.findViewById(R.id.notMemberButton).performClick();
        assertNull(UserSession.INSTANCE.getProfile());
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        // This screen finishes once the empty form opens.
        assertTrue(page.isFinishing());
    }
}

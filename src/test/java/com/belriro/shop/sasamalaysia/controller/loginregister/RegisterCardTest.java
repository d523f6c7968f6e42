package com.belriro.shop.sasamalaysia.controller.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RegisterCardTest extends AppTestCase {
    @Test
    public void typedCardNumberIsGroupedAndLooksTheMemberUp() {
        RegisterPageViewController page = start(RegisterPageViewController.class);
        EditText field = page.findViewById(R.id.registerMembercardNumberField);
        field.setText("8888-0000-1111-2222-3");
        assertEquals("8888 0000 1111 2222", field.getText().toString());
        page.findViewById(R.id.nextButton).performClick();
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        assertEquals("Mei Ling", UserSession.INSTANCE.getProfile().getFirstName());
        assertEquals("8888000011112222", UserSession.INSTANCE.getProfile().getCardNumber());
    }

    @Test
    public void scannedCardIsLookedUpAndAnUnknownCardShowsTheServersMessage() {
        RegisterPageViewController page = start(RegisterPageViewController.class);
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) page.findViewById(R.id.scannerContainer)).getChildAt(0);
        assertTrue(scanner.scan(new Result("1111222233334444", null, null, BarcodeFormat.CODE_128)));
        assertFalse(scanner.scan(new Result("1111222233334444", null, null, BarcodeFormat.CODE_128)));
        assertEquals("This member card is not on file.", alertMessage());
        assertEquals("1111 2222 3333 4444", ((EditText) page.findViewById(R.id.registerMembercardNumberField)).getText().toString());

        assertTrue(scanner.scan(new Result("8888000011112222", null, null, BarcodeFormat.CODE_128)));
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void theCameraIsOffWhileTheScreenIsAway() {
        startScannerAwayAndBack(RegisterPageViewController.class, null, R.id.scannerContainer);
    }

    @Test
    public void notAMemberOpensAnEmptyForm() {
        UserSession.INSTANCE.setProfile(new UserSession.UserProfile());
        RegisterPageViewController page = start(RegisterPageViewController.class);
        page.findViewById(R.id.notMemberButton).performClick();
        assertNull(UserSession.INSTANCE.getProfile());
        assertEquals(RegisterPageDetailPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}

/*
 * Robolectric tests of the membership card page, run with native graphics so bitmaps hold real
 * pixels. The barcode is decoded back with ZXing, and the background art is identified by its
 * centre pixel. Before each test the system brightness is set to 102, which the page is expected
 * to restore when it closes. The tests cover a member's card, a non-member's card, and a saved
 * login that the server no longer accepts, which sends the user back to the main screen.
 */
package com.belriro.shop.sasamalaysia.controller.memebership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Real bitmaps (native graphics), so the barcode can be read back and the card art told apart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipCardTest extends AppTestCase {
    @Before
    public void systemBrightness() {
        // A system level of 102 out of 255 is the value the page must restore on close; the later
        // assertion checks the window against 102 / 255f.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
    }

    /**
     * Samples the pixel at the middle of the ImageView's bitmap. Its ARGB value tells the card
     * backgrounds apart: 0xFF212121 on the member card and 0xFFD81B60 on the regular card. The
     * view must hold a BitmapDrawable, or the cast fails.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void memberCardShowsNameNumberBarcodeAndVipArtAtFullBrightnessUntilClosed() throws Exception {
        logIn();
        // Clearing the token while the saved login remains means the page opens without a live
        // session.
        UserSession.INSTANCE.setToken("");
        MembershipPageActivity card = start(MembershipPageActivity.class);
        // While the card is open, the window brightness is forced to full (1f), checked with zero
        // tolerance.
        assertEquals(1f, card.getWindow().getAttributes().screenBrightness, 0f);
        TextView name = card.findViewById(R.id.membershipName);
        // The name arrives asynchronously, so the test waits for non-empty text before reading it.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Aina Rahman", name.getText().toString());
        assertEquals("8888000099990001", ((TextView) card.findViewById(R.id.membershipNumber)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.membershipBarcodeImage)).getDrawable()).getBitmap();
        // Copies every ARGB pixel of the barcode bitmap, row by row with a stride equal to its
        // width, into the form RGBLuminanceSource takes.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels))));
        // The image must decode as Code 128 and hold exactly the card number shown in the text
        // view.
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals("8888000099990001", read.getText());
        ImageView art = card.findViewById(R.id.memberBackgroundImage);
        // Both conditions are needed: the art loads after the text, and the member art is known by
        // its dark centre pixel.
        waitFor(() -> art.getDrawable() != null && centre(art) == 0xFF212121);

        card.findViewById(R.id.memberCloseButton).performClick();
        // Closing the page puts the window back to the system level set before the test: 102 /
        // 255f, about 0.4.
        assertEquals(102 / 255f, card.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(card.isFinishing());

        // Opened again, the card comes from what was kept, before any answer from the server.
        MembershipPageActivity again = start(MembershipPageActivity.class);
        assertEquals("Aina Rahman", ((TextView) again.findViewById(R.id.membershipName)).getText().toString());
        assertEquals("8888000099990001", ((TextView) again.findViewById(R.id.membershipNumber)).getText().toString());
    }

    @Test
    public void nonMemberSeesTheNoMemberTextOnTheRegularCard() throws Exception {
        // An empty card number in the member record turns this member into a non-member.
        member().put("card_number", "");
        logIn();
        MembershipPageActivity card = start(MembershipPageActivity.class);
        TextView number = card.findViewById(R.id.membershipNumber);
        waitFor(() -> number.getText().length() > 0);
        // For a non-member, the number field shows the registration prompt in place of a card
        // number.
        assertEquals("Register your member card at any of our stores to collect points.", number.getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.membershipName).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.textView2).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.membershipGif).getVisibility());
        ImageView art = card.findViewById(R.id.memberBackgroundImage);
        waitFor(() -> art.getDrawable() != null);
        // The regular card is known by this pink centre pixel, distinct from the member art's
        // 0xFF212121.
        assertEquals(0xFFD81B60, centre(art));
    }

    @Test
    public void aSavedLoginThatNoLongerHoldsIsForgotten() throws Exception {
        logIn();
        UserSession.INSTANCE.setToken("");
        // The member record no longer matches the saved app_code, so checking the saved login
        // fails.
        member().put("app_code", "signed in elsewhere");
        MembershipPageActivity card = start(MembershipPageActivity.class);
        // A failed check sends the user to MainActivity, closes the card, and removes app_code
        // from the default shared preferences.
        assertEquals(MainActivity.class.getName(), nextScreen(card).getComponent().getClassName());
        assertTrue(card.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(card).getString("app_code", null));
    }
}

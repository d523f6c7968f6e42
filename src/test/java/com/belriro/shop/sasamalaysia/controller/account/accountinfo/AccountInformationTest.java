/*
 * Checks the account information form: it loads the member's profile, saves name changes at once,
 * and sends a change of mobile number through the OTP page. open logs in, starts the page and
 * waits for the first name field to fill, so every test begins from loaded data. The new number is
 * saved once the OTP that the test server put in its SMS outbox is entered, while a name in the
 * same submit is saved straight away.
 */
package com.belriro.shop.sasamalaysia.controller.account.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.loginregister.VerifyOTPPageActivity;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.json.JSONObject;
import org.junit.Test;

public class AccountInformationTest extends AppTestCase {
    private AccountInformationPageActivity open() {
        logIn();
        AccountInformationPageActivity page = start(AccountInformationPageActivity.class);
        // The first name field filling is the sign that the profile has arrived.
        waitFor(() -> ((EditText) page.findViewById(R.id.firstnameField)).getText().length() > 0);
        return page;
    }

    @Test
    public void showsTheProfileSavesTheNameAndChangesTheMobileThroughTheOtpPage() throws Exception {
        AccountInformationPageActivity page = open();
        assertEquals("Aina", ((EditText) page.findViewById(R.id.firstnameField)).getText().toString());
        assertEquals("aina@example.com", ((TextView) page.findViewById(R.id.emailField)).getText().toString());
        assertEquals("0198765432", ((EditText) page.findViewById(R.id.telephoneField)).getText().toString());

        ((EditText) page.findViewById(R.id.lastnameField)).setText("Rahim");
        ((EditText) page.findViewById(R.id.telephoneField)).setText("0112223333");
        page.findViewById(R.id.submitButton).performClick();
        // Submitting with a new telephone number starts the OTP page instead of only showing a
        // confirmation.
        Intent otp = nextScreen(page);
        JSONObject account = member();
        assertEquals("Rahim", account.getString("lastname"));
        // The saved username is the first name and the new last name joined by a space.
        assertEquals("Aina Rahim", PreferenceManager.getDefaultSharedPreferences(page).getString("username", null));
        assertEquals(VerifyOTPPageActivity.class.getName(), otp.getComponent().getClassName());
        // The new number travels as the changeMobileNo extra, along with the OTP message text and
        // a countdown of 30.
        assertEquals("0112223333", otp.getStringExtra("changeMobileNo"));
        assertEquals("A one-time password was sent to 0112223333.", otp.getStringExtra("otpText"));
        assertEquals(30, otp.getIntExtra("countdown", 0));

        VerifyOTPPageActivity verify = start(VerifyOTPPageActivity.class, otp);
        assertEquals("A one-time password was sent to 0112223333.", ((TextView) verify.findViewById(R.id.OTPTitle)).getText().toString());
        ((EditText) verify.findViewById(R.id.otpField)).setText(server.store.smsOutbox.get("0112223333").replaceAll("\\D", ""));
        // The code typed above is the digits of the SMS the test server stored for the new number,
        // with every non-digit removed.
        verify.findViewById(R.id.verifyOTPButton).performClick();
        assertEquals("Your account has been updated.", alertMessage());
        assertEquals("0112223333", account.getString("telephone"));
        // After verification both the server record and the in-memory profile hold the new number.
        assertEquals("0112223333", UserSession.INSTANCE.getProfile().getTelephone());
    }

    @Test
    public void aNameAloneIsSavedWithoutAnOtpAndAnEmptyNameIsRefused() throws Exception {
        AccountInformationPageActivity page = open();
        ((EditText) page.findViewById(R.id.firstnameField)).setText("Nur Aina");
        page.findViewById(R.id.submitButton).performClick();
        assertEquals("Your account has been updated.", alertMessage());
        assertEquals("Nur Aina", member().getString("firstname"));
        // A name-only change starts no screen, since the number is unchanged and no OTP is needed.
        assertNull(shadowOf(page).getNextStartedActivity());

        ((EditText) page.findViewById(R.id.firstnameField)).setText(" ");
        // A first name of a single space is refused like an empty one, and the server keeps the
        // previous name.
        page.findViewById(R.id.submitButton).performClick();
        assertEquals("Please fill in your firstname.", alertMessage());
        assertEquals("Nur Aina", member().getString("firstname"));
    }
}

/*
 * Robolectric tests of the one-time-password step that follows the sign-up form. The helper runs
 * the form exactly as RegisterFormTest does, replays the form's intent into the OTP page, and
 * waits until the test server's SMS outbox holds a message for the form's phone number. One test
 * reads the code from that message and expects registration, login, saved email and a jump to the
 * account tab. The other sends an empty code and expects the server's rejection with no account
 * created.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.junit.Test;

public class VerifyOtpTest extends AppTestCase {
    /** Fills and sends the sign-up form, then opens the OTP page the way the form does. */
    private VerifyOTPPageActivity signUpAndOpenOtp() {
        RegisterPageDetailPageActivity form = start(RegisterPageDetailPageActivity.class);
        RegisterFormTest.fill(form, "nur.aziz@example.com");
        ((CheckBox) form.findViewById(R.id.agreeCheckbox)).setChecked(true);
        form.findViewById(R.id.submitButton).performClick();
        Intent next = nextScreen(form);
        // The OTP page is started with the form's own intent, so it receives whatever extras the
        // form attached.
        VerifyOTPPageActivity otp = start(VerifyOTPPageActivity.class, next);
        // The outbox is keyed by phone number. The test must wait for the message to appear before
        // the code can be read back.
        waitFor(() -> server.store.smsOutbox.containsKey("0171234567"));
        return otp;
    }

    @Test
    public void rightCodeRegistersLogsInAndOpensTheAccountPage() {
        VerifyOTPPageActivity otp = signUpAndOpenOtp();
        // The title text is filled in asynchronously, so the test waits until it is non-empty
        // before comparing it.
        waitFor(() -> !((TextView) otp.findViewById(R.id.OTPTitle)).getText().toString().isEmpty());
        assertEquals("A one-time password was sent to 0171234567.", ((TextView) otp.findViewById(R.id.OTPTitle)).getText().toString());
        Button resend = otp.findViewById(R.id.sendOTPButton);
        assertFalse(resend.isEnabled());
        // The resend button begins disabled with a countdown. Either 30 or 29 is accepted because
        // a second may tick by before the check runs.
        assertTrue(resend.getText().toString().matches("Resend in (30|29) s"));

        // Removing every non-digit from the SMS text leaves only the code. This works only while
        // the message contains no other digits.
        String code = server.store.smsOutbox.get("0171234567").replaceAll("\\D", "");
        ((EditText) otp.findViewById(R.id.otpField)).setText(code);
        otp.findViewById(R.id.verifyOTPButton).performClick();
        Intent main = nextScreen(otp);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is told which tab to show through an extra whose key and value are both
        // "accountpage".
        assertEquals("accountpage", main.getStringExtra("accountpage"));
        assertNotNull(server.store.find("accounts", "email", "nur.aziz@example.com"));
        assertFalse(UserSession.INSTANCE.getToken().isEmpty());
        // A successful verification consumes the pending profile update, so it is null afterwards.
        assertNull(UserSession.INSTANCE.getProfileUpdate());
        assertEquals("nur.aziz@example.com", PreferenceManager.getDefaultSharedPreferences(otp).getString("email", null));
    }

    @Test
    public void anEmptyCodeShowsTheServersWrongCodeMessage() {
        VerifyOTPPageActivity otp = signUpAndOpenOtp();
        ((EditText) otp.findViewById(R.id.otpField)).setText("");
        otp.findViewById(R.id.verifyOTPButton).performClick();
        // An empty code is not rejected on the device. It reaches the server, and the server's
        // wrong-code message is what appears.
        assertEquals("The one-time password is not correct.", alertMessage());
        assertNull(server.store.find("accounts", "email", "nur.aziz@example.com"));
    }
}

/*
 * Robolectric tests of the registration detail form. The shared fill helper types a complete
 * sign-up into the form, and the tests check three things: prefill from a member profile stored in
 * the UserSession singleton, that submitting is blocked until the terms box is ticked, and that a
 * refusal from the test server appears as an alert. Because the form both reads and writes
 * UserSession, each test sets or inspects state there around start and submit. VerifyOtpTest calls
 * fill too, so changing its values affects that file's expectations.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import org.junit.Test;

public class RegisterFormTest extends AppTestCase {
    /**
     * Sets every input except the terms checkbox, so each caller decides whether agreement is
     * given. The email switch is turned on and the SMS switch is left as the layout sets it; the
     * step-one test expects these to arrive as newsletter "1" and sms "0". The date of birth goes
     * into a TextView rather than an EditText, so it is set as plain text.
     */
    static void fill(RegisterPageDetailPageActivity form, String email) {
        ((EditText) form.findViewById(R.id.firstnameField)).setText("Nur");
        ((EditText) form.findViewById(R.id.lastnameField)).setText("Aziz");
        ((EditText) form.findViewById(R.id.emailField)).setText(email);
        ((EditText) form.findViewById(R.id.telephoneField)).setText("0171234567");
        ((TextView) form.findViewById(R.id.dobField)).setText("05/01/1990");
        ((EditText) form.findViewById(R.id.passwordField)).setText("pass1234");
        ((EditText) form.findViewById(R.id.passwordConfirmField)).setText("pass1234");
        ((SwitchCompat) form.findViewById(R.id.newsletterEmailSwitch)).setChecked(true);
    }

    @Test
    public void memberProfilePrefillsTheForm() {
        // The profile is stored before the activity starts, so the form has it when it fills its
        // fields. The asserts below show how the two trailing flag strings map: "true" checks the
        // SMS switch and "false" leaves the email switch off.
        UserSession.INSTANCE.setProfile(new UserSession.UserProfile("Mei Ling", "Tan", "meiling.tan@example.com",
                "0123456789", "8888000011112222", "true", "false"));
        RegisterPageDetailPageActivity form = start(RegisterPageDetailPageActivity.class);
        assertEquals("Mei Ling", ((EditText) form.findViewById(R.id.firstnameField)).getText().toString());
        assertEquals("8888000011112222", ((TextView) form.findViewById(R.id.cardNumberField)).getText().toString());
        // A card number in the profile makes the member-card row visible; the next test, with no
        // profile, expects the row to be GONE.
        assertEquals(View.VISIBLE, form.findViewById(R.id.memberCardRow).getVisibility());
        assertEquals(true, ((SwitchCompat) form.findViewById(R.id.newsletterSMSSwitch)).isChecked());
        assertEquals(false, ((SwitchCompat) form.findViewById(R.id.newsletterEmailSwitch)).isChecked());
    }

    @Test
    public void submitNeedsTheTermsThenSendsStepOneAndOpensTheOtpPage() {
        RegisterPageDetailPageActivity form = start(RegisterPageDetailPageActivity.class);
        assertEquals(View.GONE, form.findViewById(R.id.memberCardRow).getVisibility());
        fill(form, "nur.aziz@example.com");
        // The first submit has the terms unticked. The warning alert and the still-null profile
        // update show that the form is checked before anything is sent.
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(form.getString(R.string.register_warning), alertMessage());
        assertNull(UserSession.INSTANCE.getProfileUpdate());

        ((CheckBox) form.findViewById(R.id.agreeCheckbox)).setChecked(true);
        form.findViewById(R.id.submitButton).performClick();
        // Once agreement is given, the submit starts the OTP page and leaves the pending update in
        // the session for that page to use.
        assertEquals(VerifyOTPPageActivity.class.getName(), nextScreen(form).getComponent().getClassName());
        assertEquals("0171234567", UserSession.INSTANCE.getProfileUpdate().getTelephone());
        // The switch states are stored as the strings "1" and "0", not as booleans.
        assertEquals("1", UserSession.INSTANCE.getProfileUpdate().getNewsletter());
        assertEquals("0", UserSession.INSTANCE.getProfileUpdate().getSms());
    }

    @Test
    public void serverRefusalIsShown() {
        RegisterPageDetailPageActivity form = start(RegisterPageDetailPageActivity.class);
        fill(form, "aina@example.com");
        ((CheckBox) form.findViewById(R.id.agreeCheckbox)).setChecked(true);
        form.findViewById(R.id.submitButton).performClick();
        // The test server already holds an account with this email, so its refusal text is shown
        // as it stands.
        assertEquals("This email is already registered.", alertMessage());
        // No next activity means the form stays put after a refusal.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}

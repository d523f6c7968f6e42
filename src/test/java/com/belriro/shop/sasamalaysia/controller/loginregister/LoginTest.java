/*
 * Checks login, the account entry that depends on it, and the forgot-password screen.
 * screenFromMain starts the main screen, presses the account entry and returns the class name of
 * the screen it opened. The login test expects the login screen first and the incorrect-login
 * alert for a wrong password, with no app_code stored. The right password submitted with Done then
 * opens the account page, finishes the login screen and stores the email. The forgot-password
 * tests cover an unknown email, a known one whose reset mail lands in the server outbox, and
 * leaving before the reply.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {
    /**
     * The class it returns shows whether the app treats the member as logged in.
     */
    private static String screenFromMain(Intent intent) {
        MainActivity main = start(MainActivity.class, intent);
        main.findViewById(R.id.accountEntry).performClick();
        return nextScreen(main).getComponent().getClassName();
    }

    @Test
    public void loginOpensTheAccountPageAndAWrongPasswordShowsTheIncorrectLoginAlert() {
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Before any login the account entry leads to the login screen.
        assertEquals(LoginPageViewController.class.getName(), screenFromMain(main));
        LoginPageViewController login = start(LoginPageViewController.class);
        EditText password = login.findViewById(R.id.passwordFieldLogin);
        ((EditText) login.findViewById(R.id.usernameField)).setText("aina@example.com");
        password.setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Incorrect email or password. Please try again.", alertMessage());
        // A failed login leaves no app_code in the default preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("app_code", null));

        clickOk();
        password.setText("secret123");
        // The keyboard's Done action submits the form just as the login button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(AccountPageActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("aina@example.com", PreferenceManager.getDefaultSharedPreferences(login).getString("email", null));
        // After login the same main Intent leads straight to the account page.
        assertEquals(AccountPageActivity.class.getName(), screenFromMain(main));
        // The "accountpage" extra makes the main screen open the account page as soon as it
        // starts.
        MainActivity fromSignUp = start(MainActivity.class, new Intent(main).putExtra("accountpage", "accountpage"));
        assertEquals(AccountPageActivity.class.getName(), nextScreen(fromSignUp).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordMailsAKnownEmailAndCallsAnUnknownOneInvalid() {
        LoginPageViewController login = start(LoginPageViewController.class);
        login.findViewById(R.id.forgotpasswordButton).performClick();
        assertEquals(ForgotPasswordPageActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        ForgotPasswordPageActivity forgot = start(ForgotPasswordPageActivity.class);
        EditText email = forgot.findViewById(R.id.forgotEmail);
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.forgot_password_button).performClick();
        assertEquals("This email is not registered with us.", alertMessage());
        clickOk();
        // After an unknown email the screen stays open so the address can be corrected.
        assertFalse(forgot.isFinishing());

        email.setText("aina@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("We have sent a link to reset your password to your email.", alertMessage());
        // The test server's outbox for the address holds a reset link with route=account/reset and
        // a code.
        assertTrue(server.store.mailOutbox.get("aina@example.com").contains("route=account/reset&code="));
        clickOk();
        // The screen finishes only after the success alert is dismissed.
        waitFor(forgot::isFinishing);
    }

    @Test
    public void leavingForgotPasswordBeforeTheReplyShowsNoAlert() {
        ForgotPasswordPageActivity forgot = start(ForgotPasswordPageActivity.class);
        ((EditText) forgot.findViewById(R.id.forgotEmail)).setText("aina@example.com");
        forgot.findViewById(R.id.forgot_password_button).performClick();
        // Back is pressed while the request is still out; the wait then lets the reply arrive and
        // the loader close.
        forgot.onBackPressed();
        waitFor(() -> !forgot.loader.isShowing());
        // The loader is still the latest dialog, so no alert was created when the reply came back.
        assertSame(forgot.loader, ShadowDialog.getLatestDialog());
    }
}

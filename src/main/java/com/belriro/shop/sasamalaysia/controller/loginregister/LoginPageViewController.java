/*
 * Login screen that reads the email and password fields, sends them through LoginRequestTask and
 * reacts to the reply. onCreate only inflates the layout and wires four buttons and the password
 * field's Done action to onClick. onResume does the rest each time the page shows: it rebuilds the
 * loader, clears the fields and stored credentials, reloads AppSettings and loads the background.
 * The task calls back onLoginSuccess with a code and access token, or onFailure on error. The
 * email captured in onClick is shared with onLoginSuccess, which saves it only when both returned
 * values are non-empty.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.request.account.ErrorCallback;
import com.belriro.shop.sasamalaysia.network.request.account.LoginCallback;
import com.belriro.shop.sasamalaysia.network.request.account.LoginRequestTask;

import com.bumptech.glide.Glide;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

/**
 * <p>The LoginPageViewController class implements the main event handlers for whenever login view is
 * loaded and also processes the login functionality, meaning it sends the login request to the
 * server. onClick is also used as the default click handler for the page's buttons.</p>
 *
 */

public final class LoginPageViewController extends AppCompatActivity implements View.OnClickListener, ErrorCallback, LoginCallback {

    /**
     * Views found through findCachedView, keyed by id; the map is created on first lookup.
     */
    private HashMap viewCache;

    /**
     * Rebuilt on every onResume, so each visit gets a new hidden dialog, and showLoader and
     * hideLoader act on the current one.
     */
    public ProgressDialog loader;
    /**
     * Holds the email that was sent so onLoginSuccess can store it. It is cleared on every resume.
     */
    private String email = "";
    /**
     * Used only to build the request body in onClick; onResume resets it to empty.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_page);
        // Anything that must refresh on each visit is left to onResume, which runs after onCreate.
        this.setupListeners();
    }

    private final void setupListeners() {
        this.findCachedView(R.id.loginButton).setOnClickListener(this);
        this.findCachedView(R.id.forgotpasswordButton).setOnClickListener(this);
        this.findCachedView(R.id.registerButton).setOnClickListener(this);
        this.findCachedView(R.id.loginCloseButton).setOnClickListener(this);
        ((EditText)this.findCachedView(R.id.passwordFieldLogin)).setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled;
                switch(actionId) {
                    // Done on the password field submits through the login button, so the keyboard
                    // and a tap both go through onClick.
                    case EditorInfo.IME_ACTION_DONE:
                        LoginPageViewController.this.findCachedView(R.id.loginButton).performClick();
                        handled = true;
                        break;
                    default:
                        handled = false;
                }

                return handled;
            }
        });
    }

    /**
     * Error callback from the request task: hides the loader and passes the message to AppUtils;
     * the success flag is not read here.
     */
    @Override
    public void onFailure(Object message, boolean success) {
        AppUtils.instance.hideLoader( this.loader);
        AppUtils.instance.showError(message, this, this.isFinishing());
    }

    /**
     * Finds a view once and caches it by id; a null result is stored as null and so is looked up
     * again on the next call.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loader onResume created last, in case a request was still running.
        AppUtils.instance.hideLoader(this.loader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "LoginPage");
        // A new dialog is built on each resume; Anko shows it as it is built, so it is hidden at
        // once.
        this.loader = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
        AppUtils.instance.hideLoader(this.loader);
        ((EditText)this.findCachedView(R.id.usernameField)).setText("");
        ((EditText)this.findCachedView(R.id.passwordFieldLogin)).setText("");
        this.email = "";
        this.password = "";
        AppSettings appSettings = AppSettings.sharedInstance;
        // Reloaded before the background is read, so a login background that has changed is picked
        // up on the next visit.
        appSettings.reload();
        // Use the configured background image if there is one, otherwise the bundled drawable
        (!Intrinsics.areEqual(appSettings.getLoginBackground(), "") ? Glide.with(this).load(appSettings.getLoginBackground()) : Glide.with(this).load(Integer.valueOf(R.drawable.login_background))).into((ImageView) this.findCachedView(R.id.loginBackground));
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        resolveId: {
            if (view != null) {
                viewId = view.getId();
                if (viewId != null) {
                    break resolveId;
                }
            }

            viewId = -1;
        }

        switch(viewId) {
            case R.id.forgotpasswordButton:
                // The forgot password page opens on top; this page stays below and is reset by
                // onResume on return.
                this.startActivity(new Intent(this, ForgotPasswordPageActivity.class));
                break;
            case R.id.loginButton:
                EditText textField = (EditText)this.findCachedView(R.id.usernameField);
                // Email and password are captured at click time. onLoginSuccess relies on email
                // still holding the value that was sent.
                this.email = textField.getText().toString();
                textField = (EditText)this.findCachedView(R.id.passwordFieldLogin);
                this.password = textField.getText().toString();
                // Shown before the task starts; onLoginSuccess or onFailure hides it again.
                AppUtils.instance.showLoader(this.loader);
                // The body carries two pairs, "email=<email>" and "password=<password>", as typed;
                // the task sends it to the endpoint named by the "login" route in AppConfig.
                String body = (new RequestEncoder()).encode(CollectionsKt.arrayListOf(new String[]{"email=" + this.email, "password=" + this.password}));
                (new LoginRequestTask(body, this, this)).execute(new String[]{"https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("login")});
                break;
            case R.id.loginCloseButton:
                Intent intent = new Intent(this, MainActivity.class);
                // An existing MainActivity is brought
                // forward and the activities above it are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            case R.id.registerButton:
                // Registration opens on top; as the last case it needs no break.
                this.startActivity(new Intent(this, RegisterPageViewController.class));
        }

    }

    @Override
    public void onLoginSuccess(String code, String accessToken) {
        AppUtils.instance.hideLoader(this.loader );
        if (!Intrinsics.areEqual(code, "") && !Intrinsics.areEqual(accessToken, "")) {
            // The email captured at click time is saved in the default shared preferences under
            // "email" before the login itself is stored.
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString("email", this.email).apply();
            AppUtils.instance.saveLogin(this, code, accessToken);
            this.startActivity(new Intent(this, AccountPageActivity.class));
            // Finished so that back from the account page doesn't return to the login form.
            this.finish();
        } else {
            AlertDialog alert;
            String alertMessage = this.getResources().getString(R.string.incorrect_login_message);
            Function1 configureAlert = LoginFailureAlert.INSTANCE;


            alert = (AlertDialog)AndroidDialogsKt.alert(this, alertMessage, "", configureAlert).show();
            // Not cancelable: only its OK button closes it, and the user stays on the form to try
            // again.
            alert.setCancelable(false);
        }

    }
}

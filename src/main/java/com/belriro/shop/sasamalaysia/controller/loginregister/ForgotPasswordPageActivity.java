/*
 * Screen where a user types an email and asks the server to reset a forgotten password. onCreate
 * lays out the page, creates the loading dialog hidden, loads the background and wires the button
 * and the keyboard Done action to onClick. onClick shows the loader, encodes the email field into
 * a request body and starts ForgotPasswordRequestTask, which reports back through showResult
 * because the activity is its ActivityCallback. showResult hides the loader and picks an outcome
 * from the message: an empty success message confirms the request and leaves the page on OK,
 * "failed" reports an invalid email, and a failure goes to AppUtils.showError.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;
import com.belriro.shop.sasamalaysia.network.tasks.account.ForgotPasswordRequestTask;

import com.bumptech.glide.Glide;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

/**
 * <p>The ForgotPasswordPageActivity class allows users to enter their email to submit a request
 * to reset the account password which they have forgotten.</p>
 *
 * <p>An instance of this class is instantiated if the user taps on the forgot password button
 * within the LoginPageViewController instance.</p>
 *
 */

public final class ForgotPasswordPageActivity extends AppCompatActivity implements View.OnClickListener, ActivityCallback  {

    /**
     * Shown by onClick and hidden by showResult and onDestroy.
     */
    public ProgressDialog loader;

    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forgot_password_page);
        // Slides this page in from the right; onBackPressed plays the reverse slide on the way
        // out.
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Anko shows the dialog as it builds it, so it is hidden on the next line and the page
        // opens without a spinner.
        this.loader = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
        AppUtils.instance.hideLoader(this.loader);
        AppSettings appSettings = AppSettings.sharedInstance;
        // Use the configured background image if there is one, otherwise the bundled drawable
        (!Intrinsics.areEqual(appSettings.getForgotPasswordBackground(), "") ? Glide.with(this).load(appSettings.getForgotPasswordBackground()) : Glide.with(this).load(Integer.valueOf(R.drawable.forgotten_background))).into((ImageView)this.findCachedView(R.id.forgotPasswordBackground));
        // Listeners are attached after setContentView, since findCachedView needs the inflated
        // layout.
        this.setupListeners();
    }

    private final void setupListeners() {
        this.findCachedView(R.id.forgot_password_button).setOnClickListener(this);
        ((EditText)this.findCachedView(R.id.forgotEmail)).setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled;
                switch(actionId) {
                    // Done submits through the button so both
                    // routes share one code path.
                    case EditorInfo.IME_ACTION_DONE:
                        ForgotPasswordPageActivity.this.findCachedView(R.id.forgot_password_button).performClick();
                        handled = true;
                        break;
                    default:
                        handled = false;
                }

                // Other editor actions return false so the field keeps its default handling.
                return handled;
            }
        });
    }

    /**
     * Acts only on the submit button; any other id, including -1 for a null view, falls through
     * the switch and does nothing.
     */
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
            case R.id.forgot_password_button:
                AppUtils.instance.showLoader(this.loader);
                // The body holds one "email=<field text>" pair; the text is sent as typed, even
                // when empty, and the reply in showResult decides what the user sees. The task
                // sends it to the endpoint named by the "forgotten" route in AppConfig.
                String body = (new RequestEncoder()).encode(CollectionsKt.arrayListOf(new String[]{"email=" + ((EditText)this.findCachedView(R.id.forgotEmail)).getText().toString()}));
                (new ForgotPasswordRequestTask(body, this)).execute(new String[]{"https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("forgotten")});
        }
    }

    /**
     * Callback from ForgotPasswordRequestTask; when success is true the message is read with
     * toString, so it must not be null then.
     */
    @Override
    public void showResult(Object message, boolean success) {
        String alertMessage;
        Function1 configureAlert = null;
        // Hidden before the finishing check so the spinner is closed even when no alert follows.
        AppUtils.instance.hideLoader(this.loader);
        // The user left the page while the request ran: there is no page left to show an alert on.
        if (this.isFinishing()) {
            return;
        }
        // With success, only an empty message or "failed" shows an alert; any other message ends
        // with just the loader hidden.
        if (success) {
            alertMessage = message.toString();
            if (Intrinsics.areEqual(alertMessage,"")) {
                alertMessage = this.getResources().getString(R.string.forgot_password_email_success_alert_message);
                // OK on the confirmation goes back, closing this page with the slide from
                // onBackPressed.
                configureAlert = new Function1() {
                    @Override
                    public Object invoke(Object builder) {
                        ((AlertBuilder)builder).positiveButton(android.R.string.ok, new Function1() {
                            @Override
                            public Object invoke(Object it) {
                                ForgotPasswordPageActivity.this.onBackPressed();
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                };

                AlertDialog alert = (AlertDialog)AndroidDialogsKt.alert(this, alertMessage, "", configureAlert).show();

                // Not cancelable, so back or an outside tap can't close it; only OK does, and OK
                // is what leaves the page.
                alert.setCancelable(false);

            } else if (Intrinsics.areEqual(message.toString(), "failed")){
                alertMessage = this.getResources().getString(R.string.forgot_password_invalid_email);
                // The shared configurer's OK button just closes the dialog, so the user stays here
                // to correct the email.
                Function1 invalidEmailAlert = ForgotPasswordInvalidEmailAlert.INSTANCE;


                AlertDialog alert = (AlertDialog)AndroidDialogsKt.alert(this, alertMessage, "", invalidEmailAlert).show();
                alert.setCancelable(false);
            }
        } else {
            // The early return above has already ruled out a finishing page, so isFinishing passes
            // false here.
            AppUtils.instance.showError(message, this, this.isFinishing());
        }
    }

    /**
     * Finds a view once and keeps it in viewCache, made on first use; a null result is stored too,
     * so a missing id is looked up again on every call.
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
        // The loader is hidden here too, in case the page is destroyed while a request is still
        // running.
        AppUtils.instance.hideLoader(this.loader);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide-out replaces the default transition of the
        // closing activity.
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on each resume, so returning to this page reports the screen again.
        AppUtils.instance.trackScreen(this, "ForgotPasswordPage");
    }
}

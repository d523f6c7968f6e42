/*
 * Runs the one-time-password screen for two flows, chosen by the changeMobileNo intent extra: an
 * empty value finishes a new registration, and a non-empty value confirms a changed phone number.
 * On the registration path the screen requests a code at once for the telephone in the pending
 * profile. On the change path the caller has already sent a code, so the screen only shows the
 * passed text and starts the resend countdown. A verified code then leads either to a register
 * request, a login request and MainActivity, or to updating the stored profile's telephone and
 * showing an alert.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;
import com.belriro.shop.sasamalaysia.network.request.account.OtpVerifyCallback;
import com.belriro.shop.sasamalaysia.network.request.account.ErrorCallback;
import com.belriro.shop.sasamalaysia.network.request.account.LoginCallback;
import com.belriro.shop.sasamalaysia.network.request.account.LoginRequestTask;
import com.belriro.shop.sasamalaysia.network.request.account.OtpVerifyTask;
import com.belriro.shop.sasamalaysia.network.request.account.OtpCallback;
import com.belriro.shop.sasamalaysia.network.request.account.OtpRequestTask;
import com.belriro.shop.sasamalaysia.network.request.account.RegisterRequestTask;

import com.bumptech.glide.Glide;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Each request task it starts is handed this activity as its listener, and results come back
 * through the overridden callback methods below.
 */
public final class VerifyOTPPageActivity extends AppCompatActivity implements View.OnClickListener, LoginCallback, OtpCallback,
        OtpVerifyCallback, ErrorCallback, ActivityCallback {
    /**
     * One progress dialog is shared by every request. It is shown before each task starts and
     * hidden first thing in all five callbacks.
     */
    public ProgressDialog loader;
    // Caches looked-up views by id so each findViewById happens only once.
    public View findCachedView(int id) {
        // The map is created lazily on the first lookup rather than at construction.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // A lookup that found no view stores null, and null reads back as a miss, so the id is
        // searched again on the next call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
    /**
     * A raw map from boxed view id to view, filled only by findCachedView.
     */
    private HashMap viewCache;

    /**
     * An empty value selects the registration flow; otherwise this holds the new number being
     * verified. Every mode check in the class compares it with the empty string.
     */
    private String changeMobileNo = "";
    /**
     * Holds the resend wait in seconds, taken from the intent or from the server's reply.
     */
    private int countdownSeconds = 0;
    // The running resend countdown, cancelled when the screen is destroyed.
    private CountDownTimer countdown;
    /**
     * Holds the title text passed by the caller; it is displayed only on the change-number path.
     */
    private String otpText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verify_otppage);
        loader = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);

        // The dialog is built and then hidden at once, so it exists before any request but stays
        // invisible until the first one.
        AppUtils.instance.hideLoader(loader);
        this.bindClickListeners();
        otpText = getIntent().getStringExtra("otpText");
        // Missing extras become empty strings, so the later equals checks never see null.
        if (otpText == null) {
            otpText = "";
        }
        changeMobileNo = getIntent().getStringExtra("changeMobileNo");
        if (changeMobileNo == null) {
            changeMobileNo = "";
        }
        if (changeMobileNo.equals("")) {
            UserSession.ProfileUpdate profileUpdate = UserSession.INSTANCE.getProfileUpdate();
            String telephone = profileUpdate != null ? profileUpdate.getTelephone() : null;
            if (telephone == null) {
                telephone = "";
            }
            // The endpoint is the app route base plus the route configured under the key "otp" in
            // AppConfig's route map.
            this.requestOtp(telephone, "https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("otp"));

        } else {
            // Falls back to 30 seconds when the caller passed no countdown.
            countdownSeconds = getIntent().getIntExtra("countdown", 30);
            TextView textView = (TextView)this.findCachedView(R.id.OTPTitle);
            textView.setText(otpText);
            this.startCountdown(countdownSeconds);
        }
    }

    private final void bindClickListeners() {
        this.findCachedView(R.id.closeButton).setOnClickListener(this);
        this.findCachedView(R.id.sendOTPButton).setOnClickListener(this);
        this.findCachedView(R.id.verifyOTPButton).setOnClickListener(this);
    }

    private final void startCountdown(int seconds) {
        // The total time is converted to milliseconds with ticks of one second, so 30 seconds
        // becomes 30000 ms and about 30 ticks.
        this.countdown = new CountDownTimer(TimeUnit.SECONDS.toMillis(seconds), 1000L){
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick, so no new code can be requested while the
                // wait runs.
                findCachedView(R.id.sendOTPButton).setEnabled(false);
                Button resendOTPButton = (Button)findCachedView(R.id.sendOTPButton);
                // toSeconds truncates the remaining time, so 12500 ms left shows as 12 in the
                // resend_in_otp_text format.
                resendOTPButton.setText(VerifyOTPPageActivity.this.getResources().getString(R.string.resend_in_otp_text, new Object[]{String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))}));
            }
            @Override
            public void onFinish() {
                // When the wait ends, the plain send label returns and the button is enabled
                // again.
                Button resendOTPButton = (Button) findCachedView(R.id.sendOTPButton);
                resendOTPButton.setText(VerifyOTPPageActivity.this.getResources().getString(R.string.send_otp_text));
                findCachedView(R.id.sendOTPButton).setEnabled(true);
            }
            }.start();
    }

    private final void requestOtp(String telephone, String url) {
        AppUtils.instance.showLoader(loader);
        // The body is the single pair telephone=<number> passed through RequestEncoder, and the
        // task runs against the given URL.
        OtpRequestTask requestTask = new OtpRequestTask(new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{("telephone=" + telephone)})), this);
        String[] urls = new String[]{url};
        requestTask.execute(urls);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.instance.hideLoader(loader);
        // The timer is null when no countdown was ever started, for example when the first code
        // request failed.
        if (this.countdown != null) {
            this.countdown.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings appSettings = AppSettings.sharedInstance;
        // Settings are reloaded on every resume, so a background image changed elsewhere appears
        // when the user returns.
        appSettings.reload();
        // Use the configured background image if present, otherwise the bundled drawable.
        (!"".equals(appSettings.getAvatarUrl()) ? Glide.with(this).load(appSettings.getAvatarUrl()) : Glide.with(this).load(Integer.valueOf(R.drawable.forgotten_background)))
                .into((ImageView)findCachedView(R.id.backgroundImage));
    }

    @Override
    public void onClick(View clickedView) {
        // A null view gives a null id, which matches no branch below, so the click is ignored.
        Integer viewId = clickedView != null ? Integer.valueOf(clickedView.getId()) : null;

        // The nested checks dispatch the close button to back navigation, the send button to a
        // resend, and the verify button to code verification.
        if (viewId == null || viewId.intValue() != R.id.closeButton){
            if (viewId == null || viewId.intValue() != R.id.sendOTPButton) {
                if (viewId != null && viewId.intValue() == R.id.verifyOTPButton) {
                    OtpVerifyTask requestTask;
                    AppUtils.instance.hideLoader(loader);
                    RequestEncoder requestEncoder = new RequestEncoder();
                    // The code is taken from otpField as typed and sent as the single pair
                    // otp=<text>.
                    String[] params = new String[]{"otp=" + ((EditText) findCachedView(R.id.otpField)).getText()};
                    String body = requestEncoder.encode(CollectionsKt.arrayListOf(params));
                    AppUtils.instance.showLoader(loader);
                    // Both endpoints report back through onOtpVerified, which branches on the
                    // same mode.
                    if (changeMobileNo.equals("")) {
                        requestTask = new OtpVerifyTask(body, this);
                        String[] otpUrls = new String[]{"https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("otp")};
                        requestTask.execute(otpUrls);
                    } else {
                        requestTask = new OtpVerifyTask(body, this);
                        String[] editOtpUrls = new String[]{"https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("editOTP")};
                        requestTask.execute(editOtpUrls);
                    }
                }
            } else {
                String telephone;
                // A resend uses the same mode split as onCreate: the profile's phone with the
                // "otp" route, or the new number with the "editOTP" route.
                if (changeMobileNo.equals("")) {
                    UserSession.ProfileUpdate profileUpdate = UserSession.INSTANCE.getProfileUpdate();
                    String profileTelephone = profileUpdate != null ? profileUpdate.getTelephone() : null;
                    if (profileTelephone == null) {
                        profileTelephone = "";
                    }
                    telephone = profileTelephone;
                    this.requestOtp(telephone, "https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("otp"));
                } else {
                    telephone = changeMobileNo;
                    this.requestOtp(telephone, "https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("editOTP"));
                }
            }
        }
        else {
            // Closing behaves exactly like the system back action.
            this.onBackPressed();
        }
    }

    @Override
    public void onOtpSent(int seconds, Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        if (success) {
            TextView textView = (TextView)this.findCachedView(R.id.OTPTitle);
            textView.setText(message.toString());
            countdownSeconds = seconds;
            this.startCountdown(countdownSeconds);
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing());
        }
    }

    @Override
    public void onOtpVerified(int code, Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        if (success) {
            if (changeMobileNo.equals("")) {
                // OTP verified for a new account: finish registration with the stored profile.
                AppUtils.instance.showLoader(loader);
                UserSession.ProfileUpdate profileUpdate = UserSession.INSTANCE.getProfileUpdate();
                RequestEncoder requestEncoder = new RequestEncoder();
                // Eleven fields are sent in a fixed order, ten read from the pending profile and
                // the constant step=2 last.
                String[] params = new String[11];
                StringBuilder firstNameBuilder = new StringBuilder().append("firstname=");
                String firstName = profileUpdate != null ? profileUpdate.getFirstName() : null;
                params[0] = firstNameBuilder.append(firstName).toString();
                StringBuilder lastNameBuilder = new StringBuilder().append("lastname=");
                String lastName = profileUpdate != null ? profileUpdate.getLastName() : null;
                params[1] = lastNameBuilder.append(lastName).toString();
                StringBuilder emailBuilder = new StringBuilder().append("email=");
                String email = profileUpdate != null ? profileUpdate.getEmail() : null;
                params[2] = emailBuilder.append(email).toString();
                StringBuilder telephoneBuilder = new StringBuilder().append("telephone=");
                String telephone = profileUpdate != null ? profileUpdate.getTelephone() : null;
                params[3] = telephoneBuilder.append(telephone).toString();
                StringBuilder dobBuilder = new StringBuilder().append("dob=");
                String dob = profileUpdate != null ? profileUpdate.getDob() : null;
                params[4] = dobBuilder.append(dob).toString();
                StringBuilder passwordBuilder = new StringBuilder().append("password=");
                String password = profileUpdate != null ? profileUpdate.getPassword() : null;
                params[5] = passwordBuilder.append(password).toString();
                StringBuilder confirmBuilder = new StringBuilder().append("confirm=");
                String confirm = profileUpdate != null ? profileUpdate.getConfirm() : null;
                params[6] = confirmBuilder.append(confirm).toString();
                StringBuilder smsBuilder = new StringBuilder().append("sms=");
                String sms = profileUpdate != null ? profileUpdate.getSms() : null;
                params[7] = smsBuilder.append(sms).toString();
                StringBuilder newsletterBuilder = new StringBuilder().append("newsletter=");
                String newsletter = profileUpdate != null ? profileUpdate.getNewsletter() : null;
                params[8] = newsletterBuilder.append(newsletter).toString();
                StringBuilder cardNumberBuilder = new StringBuilder().append("card_number=");
                String cardNumber = profileUpdate != null ? profileUpdate.getCardNumber() : null;
                params[9] = cardNumberBuilder.append(cardNumber).toString();
                params[10] = "step=2";
                // The registration reply arrives in showResult, which continues with the login.
                String body = requestEncoder.encode(CollectionsKt.arrayListOf(params));
                RegisterRequestTask registerTask = new RegisterRequestTask(body, this);
                String[] registerUrls = new String[]{"https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("register")};
                registerTask.execute(registerUrls);
            } else {
                // On the change path only the locally cached profile's telephone is updated. If no
                // profile is cached, nothing is stored.
                UserSession.UserProfile userProfile = UserSession.INSTANCE.getProfile();
                if (userProfile != null) {
                    userProfile.setTelephone(this.changeMobileNo);
                }
                String updatedLabel = this.getResources().getString(R.string.account_updated_label);
                ((AlertDialog) AndroidDialogsKt.alert(this, updatedLabel, "", (Function1<AlertBuilder<? extends DialogInterface>, Unit>) builder -> {
                    builder.positiveButton(android.R.string.ok, (Function1<DialogInterface, Unit>) dialog -> {
                        VerifyOTPPageActivity.this.onBackPressed();
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }).show()).setCancelable(false);
            }
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing());
        }
    }


    @Override
    public void onLoginSuccess(String code, String token) {
        AppUtils.instance.hideLoader(loader);
        AppUtils.instance.saveLogin(this, code, token);
        UserSession.ProfileUpdate profileUpdate = UserSession.INSTANCE.getProfileUpdate();
        // The email must be read from the pending profile before the next line clears it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("email", profileUpdate != null ? profileUpdate.getEmail() : null).apply();
        UserSession.INSTANCE.setProfileUpdate(null);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity, and the accountpage
        // extra goes with the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("accountpage", "accountpage");
        this.startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // This screen is finished so that going back does not return to the code entry.
        this.finish();
    }

    @Override
    public void onFailure(Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        AppUtils.instance.showError(message, this, this.isFinishing());
    }

    @Override
    public void showResult(Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        if (success) {
            // Registration done: log in with the same credentials.
            AppUtils.instance.showLoader(loader);
            RequestEncoder requestEncoder = new RequestEncoder();
            UserSession.ProfileUpdate emailProfile = UserSession.INSTANCE.getProfileUpdate();
            // Login uses the same email and password that were just registered, read again from
            // the pending profile.
            String email = "email=" + (emailProfile != null ? emailProfile.getEmail() : null);
            UserSession.ProfileUpdate passwordProfile = UserSession.INSTANCE.getProfileUpdate();
            String password = "password=" + (passwordProfile != null ? passwordProfile.getPassword() : null);
            String[] params = new String[]{email, password};
            // This activity is passed twice to the login task, and onLoginSuccess is where a
            // successful login continues.
            LoginRequestTask loginTask = new LoginRequestTask(requestEncoder.encode(CollectionsKt.arrayListOf(params)), this, this);
            String[] loginUrls = new String[]{"https://shop.belriro.com.my/index.php?route=app/" + AppConfig.settings.getRoutes().get("login")};
            loginTask.execute(loginUrls);
        } else {
            AppUtils.instance.showError(message, this, this.isFinishing());
        }
    }
}

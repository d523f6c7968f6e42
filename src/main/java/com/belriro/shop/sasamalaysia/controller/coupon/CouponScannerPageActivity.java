/*
 * Runs a camera barcode scanner and posts each decoded code with the session token to the scanQR
 * route, then shows the reply in an alert that cannot be cancelled. The screen is set to full
 * brightness on resume, and the brightness read in onCreate is restored on back. The camera stops
 * in onPause and starts again in onResume. If a stored app_code exists but the session token is
 * empty, onCreate sends the stored email and app_code to the verify route. Both onResume and
 * onBackPressed store an empty string under the "scanner" preference key.
 */
package com.belriro.shop.sasamalaysia.controller.coupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.network.task.coupon.QrCodeRequestTask;
import com.belriro.shop.sasamalaysia.network.task.coupon.QrScanCallback;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask;
import com.google.zxing.Result;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

public final class CouponScannerPageActivity extends AppCompatActivity implements View.OnClickListener, ZXingScannerView.ResultHandler, AuthCallback, QrScanCallback {
   /**
    * System brightness read once in onCreate and written back in onBackPressed.
    */
   private int brightness;
   private HashMap viewCache;
   public ProgressDialog loader;
   /**
    * Created in onCreate and used by onResume, onPause and onBackPressed, so those must run after
    * onCreate.
    */
   private ZXingScannerView scannerView;

   private final void setupToolbar() {
      this.findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
      View rightButton = this.findCachedView(R.id.toolbar_default_right_button);
      rightButton.setVisibility(View.GONE);
      rightButton.setEnabled(false);
   }

   /**
    * A camera error is only logged, so onPause and onBackPressed go on with their remaining steps.
    */
   private final void stopScanner() {
      try {
         this.scannerView.stopCamera();
      } catch (Exception e) {
         AppUtils.instance.log("ERROR", String.valueOf(e.getMessage()));
      }

   }

   /**
    * Caches each looked-up view by id. A null result is stored too, but it counts as a miss and is
    * searched again on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public void onAuthCancelled() {
      AppUtils.instance.showAccessDenied(this);
   }

   /**
    * Besides the usual back, this clears the "scanner" preference, stops the camera, restores the
    * saved brightness and finishes. Every path away through the toolbar button or an alert's OK
    * button passes through here.
    */
   public void onBackPressed() {
      super.onBackPressed();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("scanner", "").apply();
      this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
      this.stopScanner();
      AppUtils.instance.setScreenBrightness(this, this.brightness);
      this.finish();
   }

   public void onClick(View view) {
      Integer id;
      if (view != null) {
         id = view.getId();
      } else {
         id = null;
      }

      if (id != null) {
         if (id == R.id.toolbar_default_left_button) {
            this.onBackPressed();
         }
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_coupon_scanner_page);
      this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
      this.setupToolbar();
      ProgressDialog progressDialog = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.loader = progressDialog;
      AppUtils appUtils = AppUtils.instance;
      appUtils.hideLoader(progressDialog);
      TextView titleView = (TextView)this.findCachedView(R.id.toolbar_default_title);
      titleView.setText(this.getResources().getString(R.string.title_scan_code));
      // Remember the current brightness so it can be restored when leaving the scanner.
      try {
         // Reads the system brightness setting, whose values run from 0 to 255.
         this.brightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
      } catch (Settings.SettingNotFoundException e) {
         // SettingNotFoundException is checked, so it is rethrown unchecked. If the setting is
         // missing, onCreate fails with it.
         throw sneakyThrow(e);
      }
      appUtils.prepareScreen(this);
      // Runtime permission prompts exist only from API 23 (M) on. Below that, no camera prompt is
      // made here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         String message = this.getResources().getString(R.string.camera_access_text);
         String title = this.getResources().getString(R.string.permission_required_title);
         appUtils.requestPermission(this, this, message, title);
      }

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      // The verify request goes out only when a stored app_code exists and the session has no
      // token. Otherwise nothing is sent.
      if (preferences.getString("app_code", (String)null) != null) {
         if (Intrinsics.areEqual(UserSession.INSTANCE.getToken(), "")) {
            RequestEncoder encoder = new RequestEncoder();
            String[] params = new String[]{"email=" + preferences.getString("email", (String)null), "app_code=" + preferences.getString("app_code", (String)null)};
            // The body carries the stored email and app_code. This activity is the task's
            // callback.
            VerifyRequestTask verifyTask = new VerifyRequestTask(encoder.encode(CollectionsKt.arrayListOf(params)), this);
            StringBuilder url = new StringBuilder();
            url.append("https://app.retail.example/index.php?route=app/");
            url.append(AppConfig.settings.getRoutes().get("verify"));
            verifyTask.execute(new String[]{url.toString()});
         }
      }

      // The scanner view is built in code, added to scanner_layout and given this activity as
      // result handler, so every decoded code arrives in handleResult.
      this.scannerView = new ZXingScannerView(this);
      ((ConstraintLayout)this.findCachedView(R.id.scanner_layout)).addView(this.scannerView);
      ZXingScannerView scanner = this.scannerView;
      scanner.setResultHandler(this);
      scanner.setAutoFocus(true);
      scanner.startCamera();
   }

   protected void onDestroy() {
      super.onDestroy();
      AppUtils.instance.hideLoader(this.loader);
   }

   protected void onResume() {
      super.onResume();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("scanner", "").apply();
      AppUtils appUtils = AppUtils.instance;
      // 255 is the top of the system brightness scale; the value saved in onCreate is put back on
      // back.
      appUtils.setScreenBrightness(this, 255);
      this.scannerView.startCamera();
      appUtils.trackScreen(this, "CouponScannerPage");
   }

   protected void onPause() {
      super.onPause();
      // The camera is free for other apps while this screen is away; onResume starts it again.
      this.stopScanner();
   }

   /**
    * The saved login still holds: keeps its app code and the new session token.
    */
   public void onAuthCodeReceived(String code, String token) {
      Intrinsics.checkNotNullParameter(code, "code");
      Intrinsics.checkNotNullParameter(token, "token");
      AppUtils.instance.saveLogin(this, code, token);
   }

   /**
    * The loader stays up until onResponse hides it. The body carries the session token and the
    * decoded text as qr_code, for example "token=…" and "qr_code=ABC".
    */
   public void handleResult(Result result) {
      AppUtils.instance.showLoader(this.loader);
      RequestEncoder encoder = new RequestEncoder();
      // The second slot starts as null and is filled two lines on, before the array is encoded.
      String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), null};
      StringBuilder qrCode = new StringBuilder();
      qrCode.append("qr_code=");
      qrCode.append(result.getText());
      params[1] = qrCode.toString();
      String body = encoder.encode(CollectionsKt.arrayListOf(params));
      // This activity is the task's callback, so the reply comes to onResponse.
      QrCodeRequestTask task = new QrCodeRequestTask(body, this);
      StringBuilder url = new StringBuilder();
      url.append("https://app.retail.example/index.php?route=app/");
      url.append(AppConfig.settings.getRoutes().get("scanQR"));
      task.execute(new String[]{url.toString()});
   }

   /**
    * Picks the alert text and button setup from the result. On success, the coupon-added text is
    * shown and OK goes back. On failure with a message, that message is shown and OK goes back. On
    * failure with an empty message, the no-internet text is shown and OK only closes the alert,
    * leaving the scanner open.
    */
   public void onResponse(Object message, boolean success) {
      Intrinsics.checkNotNullParameter(message, "message");
      AppUtils.instance.hideLoader(this.loader);
      // The user left the screen while the code was checked: there is no screen to show the
      // result on.
      if (this.isFinishing()) {
         return;
      }
      Function1 configureAlert;
      String alertMessage;
      if (success) {
         alertMessage = this.getResources().getString(R.string.coupon_added_label);
         // Sets the alert's OK button to call onBackPressed, which stops the camera and closes the
         // screen.
         class CouponAddedDialog extends Lambda implements Function1 {
            CouponAddedDialog() {
               super(1);
            }

            public Object invoke(Object builder) {
               this.showAddedMessage((AlertBuilder)builder);
               return Unit.INSTANCE;
            }

            public final void showAddedMessage(AlertBuilder<? extends DialogInterface> builder) {
               class CouponAddedOkClick extends Lambda implements Function1 {
                  CouponAddedOkClick() {
                     super(1);
                  }

                  public Object invoke(Object dialog) {
                     this.onOkClicked((DialogInterface)dialog);
                     return Unit.INSTANCE;
                  }

                  public final void onOkClicked(DialogInterface dialog) {
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               // Uses the platform's OK string as the button label.
               builder.positiveButton(android.R.string.ok, (Function1)(new CouponAddedOkClick()));
            }
         }

         configureAlert = (Function1)(new CouponAddedDialog());
      } else if (!Intrinsics.areEqual(message, "")) {
         alertMessage = message.toString();
         class ErrorDialog extends Lambda implements Function1 {
            ErrorDialog() {
               super(1);
            }

            public Object invoke(Object builder) {
               this.showErrorMessage((AlertBuilder)builder);
               return Unit.INSTANCE;
            }

            /**
             * Same setup as the success case: OK leaves the screen through onBackPressed.
             */
            public final void showErrorMessage(AlertBuilder<? extends DialogInterface> builder) {
               class ErrorOkClick extends Lambda implements Function1 {
                  ErrorOkClick() {
                     super(1);
                  }

                  public Object invoke(Object dialog) {
                     this.onOkClicked((DialogInterface)dialog);
                     return Unit.INSTANCE;
                  }

                  public final void onOkClicked(DialogInterface dialog) {
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               builder.positiveButton(android.R.string.ok, (Function1)(new ErrorOkClick()));
            }
         }

         configureAlert = (Function1)(new ErrorDialog());
      } else {
         // The shared OkDialogFunction sets an OK button that does nothing further. Because the
         // alert is made non-cancellable, that button is the only way to close it.
         alertMessage = this.getResources().getString(R.string.no_internet);
         configureAlert = (Function1)OkDialogFunction.INSTANCE;
      }

      ((AlertDialog)AndroidDialogsKt.alert(this, alertMessage, "", configureAlert).show()).setCancelable(false);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast is erased at runtime, so the original exception is thrown unchanged.
      // The return type lets callers write throw in front of the call.
      throw (T) thrown;
   }
}

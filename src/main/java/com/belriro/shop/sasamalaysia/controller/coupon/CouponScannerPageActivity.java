package com.belriro.shop.sasamalaysia.controller.coupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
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

/**
 * Coupon QR scanner screen. It raises brightness while open, sends scanned codes to the scanQR
 * route and reports the result in a dialog.
 */
public final class CouponScannerPageActivity extends AppCompatActivity implements View.OnClickListener, ZXingScannerView.ResultHandler, AuthCallback, QrScanCallback {
   /**
    * The system brightness read in onCreate, put back when leaving through onBackPressed.
    */
   private int brightness;
   private HashMap _$_findViewCache;
   public ProgressDialog loader;
   private ZXingScannerView scannerView;

   private final void setupToolbar() {
      ((ImageButton)this._$_findCachedViewById(R.id.toolbar_default_left_button)).setOnClickListener((View.OnClickListener)this);
      TextView var1 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_right_button);
      Intrinsics.checkNotNullExpressionValue(var1, "toolbar_default_right_button");
      var1.setVisibility(8);
      var1 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_right_button);
      Intrinsics.checkNotNullExpressionValue(var1, "toolbar_default_right_button");
      var1.setEnabled(false);
   }

   /**
    * Any exception from stopping the scanner is logged under "ERROR" and swallowed, so leaving the
    * screen still completes.
    */
   private final void stopScanner() {
      try {
         ZXingScannerView var1 = this.scannerView;
         Intrinsics.checkNotNull(var1);
         var1.stopCamera();
      } catch (Exception var2) {
         AppUtils.instance.log("ERROR", String.valueOf(var2.getMessage()));
      }

   }

   /**
    * Caches findViewById by id. Null results are looked up again on the next call.
    */
   public View _$_findCachedViewById(int var1) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View var2 = (View)this._$_findViewCache.get(var1);
      View var3 = var2;
      if (var2 == null) {
         var3 = this.findViewById(var1);
         this._$_findViewCache.put(var1, var3);
      }

      return var3;
   }

   public void onAuthCancelled() {
      AppUtils.instance.showAccessDenied(this);
   }

   public void onBackPressed() {
      super.onBackPressed();
      // Clears the "scanner" preference, stops the scanner and restores brightness on every exit
      // through this path, including the dialog buttons.
      PreferenceManager.getDefaultSharedPreferences((Context)this).edit().putString("scanner", "").apply();
      this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
      this.stopScanner();
      AppUtils.instance.setScreenBrightness(this, this.brightness);
      this.finish();
   }

   public void onClick(View var1) {
      Integer var2;
      if (var1 != null) {
         var2 = var1.getId();
      } else {
         var2 = null;
      }

      if (var2 != null) {
         if (var2 == R.id.toolbar_default_left_button) {
            this.onBackPressed();
         }
      }

   }

   protected void onCreate(Bundle var1) {
      super.onCreate(var1);
      this.setContentView(R.layout.activity_coupon_scanner_page);
      this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
      this.setupToolbar();
      ProgressDialog var2 = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.loader = var2;
      AppUtils var3 = AppUtils.instance;
      if (this.loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var3.hideLoader(var2);
      TextView var4 = (TextView)this._$_findCachedViewById(R.id.toolbar_default_title);
      Intrinsics.checkNotNullExpressionValue(var4, "toolbar_default_title");
      var4.setText(this.getResources().getString(R.string.title_scan_code));
      // Remember the current brightness so it can be restored when leaving the scanner.
      try {
         this.brightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
      } catch (Settings.SettingNotFoundException var12) {
         // If the brightness setting is missing, the checked exception is rethrown unchecked and
         // onCreate fails.
         throw sneakyThrow(var12);
      }
      var3.prepareScreen(this);
      // Runtime camera permission exists only from API 23, so older versions skip the request.
      if (Build.VERSION.SDK_INT >= 23) {
         String var8 = this.getResources().getString(R.string.camera_access_text);
         Intrinsics.checkNotNullExpressionValue(var8, "resources.getString(R.string.camera_access_text)");
         String var9 = this.getResources().getString(R.string.permission_required_title);
         Intrinsics.checkNotNullExpressionValue(var9, "resources.getString(R.st\u2026ermission_required_title)");
         var3.requestPermission(this, this, var8, var9);
      }

      SharedPreferences var6 = PreferenceManager.getDefaultSharedPreferences((Context)this);
      // A verify request is sent only when an app_code is stored and the session token is empty,
      // using the stored email and app_code.
      if (var6.getString("app_code", (String)null) != null) {
         if (Intrinsics.areEqual(UserSession.INSTANCE.getToken(), "")) {
            RequestEncoder var7 = new RequestEncoder();
            String[] var10 = new String[]{"email=" + var6.getString("email", (String)null), "app_code=" + var6.getString("app_code", (String)null)};
            VerifyRequestTask var11 = new VerifyRequestTask(var7.encode(CollectionsKt.arrayListOf(var10)), this);
            StringBuilder var13 = new StringBuilder();
            var13.append("https://app.retail.example/index.php?route=app/");
            var13.append((String)AppConfig.settings.getRoutes().get("verify"));
            var11.execute(new String[]{var13.toString()});
         }
      }

      // The scanner view is built after the permission request, added to scanner_layout and given
      // this activity as its result handler.
      this.scannerView = new ZXingScannerView((Context)this);
      ((ConstraintLayout)this._$_findCachedViewById(R.id.scanner_layout)).addView((View)this.scannerView);
      ZXingScannerView var14 = this.scannerView;
      Intrinsics.checkNotNull(var14);
      var14.setResultHandler(this);
      var14 = this.scannerView;
      Intrinsics.checkNotNull(var14);
      var14.setAutoFocus(true);
      var14 = this.scannerView;
      Intrinsics.checkNotNull(var14);
      var14.startCamera();
   }

   protected void onDestroy() {
      super.onDestroy();
      AppUtils var1 = AppUtils.instance;
      ProgressDialog var2 = this.loader;
      if (var2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var1.hideLoader(var2);
   }

   protected void onResume() {
      super.onResume();
      PreferenceManager.getDefaultSharedPreferences((Context)this).edit().putString("scanner", "").apply();
      AppUtils var1 = AppUtils.instance;
      // Brightness is forced to 255 while the scanner is in front. onBackPressed restores the
      // value saved in onCreate.
      var1.setScreenBrightness(this, 255);
      ZXingScannerView var2 = this.scannerView;
      Intrinsics.checkNotNull(var2);
      var2.startCamera();
      var1.trackScreen(this, "CouponScannerPage");
   }

   protected void onPause() {
      super.onPause();
      // The camera is free for other apps while this screen is away; onResume starts it again.
      this.stopScanner();
   }

   /**
    * The saved login still holds: keeps its app code and the new session token.
    */
   public void onAuthCodeReceived(String var1, String var2) {
      Intrinsics.checkNotNullParameter(var1, "code");
      Intrinsics.checkNotNullParameter(var2, "token");
      AppUtils.instance.saveLogin(this, var1, var2);
   }

   /**
    * Shows the loader, then posts the session token and a qr_code value from the given result to
    * the scanQR route. onResponse hides the loader.
    */
   public void handleResult(Result var1) {
      AppUtils var2 = AppUtils.instance;
      ProgressDialog var3 = this.loader;
      if (var3 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var2.showLoader(var3);
      RequestEncoder var4 = new RequestEncoder();
      String[] var5 = new String[]{"token=" + UserSession.INSTANCE.getToken(), null};
      StringBuilder var6 = new StringBuilder();
      var6.append("qr_code=");
      Intrinsics.checkNotNull(var1);
      var6.append(var1.getText());
      var5[1] = var6.toString();
      String var7 = var4.encode(CollectionsKt.arrayListOf(var5));
      QrCodeRequestTask var8 = new QrCodeRequestTask(var7, this);
      StringBuilder var10 = new StringBuilder();
      var10.append("https://app.retail.example/index.php?route=app/");
      var10.append((String)AppConfig.settings.getRoutes().get("scanQR"));
      var8.execute(new String[]{var10.toString()});
   }

   /**
    * Three outcomes. On success the added message is shown, and its button goes back. A failure
    * with text shows that text, and its button also goes back. A failure with an empty message
    * shows no_internet, and its button only closes the dialog.
    */
   public void onResponse(Object message, boolean success) {
      Intrinsics.checkNotNullParameter(message, "message");
      AppUtils var3 = AppUtils.instance;
      ProgressDialog var4 = this.loader;
      if (var4 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("loader");
      }

      var3.hideLoader(var4);
      // The user left the screen while the code was checked: there is no screen to show the
      // result on.
      if (this.isFinishing()) {
         return;
      }
      Function1 var6;
      String var7;
      if (success) {
         var7 = this.getResources().getString(R.string.coupon_added_label);
         Intrinsics.checkNotNullExpressionValue(var7, "resources.getString(R.string.coupon_added_label)");
         class CouponAddedDialog extends Lambda implements Function1 {
            CouponAddedDialog() {
               super(1);
            }

            public Object invoke(Object var1) {
               this.showAddedMessage((AlertBuilder)var1);
               return Unit.INSTANCE;
            }

            public final void showAddedMessage(AlertBuilder<? extends DialogInterface> var1) {
               Intrinsics.checkNotNullParameter(var1, "$receiver");
               class CouponAddedOkClick extends Lambda implements Function1 {
                  CouponAddedOkClick() {
                     super(1);
                  }

                  public Object invoke(Object var1) {
                     this.onOkClicked((DialogInterface)var1);
                     return Unit.INSTANCE;
                  }

                  public final void onOkClicked(DialogInterface var1) {
                     Intrinsics.checkNotNullParameter(var1, "it");
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               var1.positiveButton(17039370, (Function1)(new CouponAddedOkClick()));
            }
         }

         var6 = (Function1)(new CouponAddedDialog());
      } else if (!Intrinsics.areEqual(message, "")) {
         var7 = message.toString();
         class ErrorDialog extends Lambda implements Function1 {
            ErrorDialog() {
               super(1);
            }

            public Object invoke(Object var1) {
               this.showErrorMessage((AlertBuilder)var1);
               return Unit.INSTANCE;
            }

            public final void showErrorMessage(AlertBuilder<? extends DialogInterface> var1) {
               Intrinsics.checkNotNullParameter(var1, "$receiver");
               class ErrorOkClick extends Lambda implements Function1 {
                  ErrorOkClick() {
                     super(1);
                  }

                  public Object invoke(Object var1) {
                     this.onOkClicked((DialogInterface)var1);
                     return Unit.INSTANCE;
                  }

                  public final void onOkClicked(DialogInterface var1) {
                     Intrinsics.checkNotNullParameter(var1, "it");
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               var1.positiveButton(17039370, (Function1)(new ErrorOkClick()));
            }
         }

         var6 = (Function1)(new ErrorDialog());
      } else {
         var7 = this.getResources().getString(R.string.no_internet);
         Intrinsics.checkNotNullExpressionValue(var7, "resources.getString(R.string.no_internet)");
         var6 = (Function1)OkDialogFunction.INSTANCE;
      }

      ((AlertDialog)AndroidDialogsKt.alert(this, var7, "", var6).show()).setCancelable(false);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the erased T is never checked, so the original exception propagates unchanged.
      // The RuntimeException return type lets callers write throw.
      throw (T) thrown;
   }
}

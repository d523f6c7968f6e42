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

import c.c.b.q;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.ViewIds;
import com.belriro.shop.sasamalaysia.c.a.UserSession;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.d.a.AuthCallback;
import com.belriro.shop.sasamalaysia.d.b.e.QrCodeRequestTask;
import com.belriro.shop.sasamalaysia.d.b.e.QrScanCallback;
import com.belriro.shop.sasamalaysia.d.b.k.VerifyRequestTask;

import e.m;
import e.n.h_2;
import e.s.c.l;
import e.s.d.i_2;
import e.s.d.j;

import java.util.HashMap;

/**
 * Coupon QR scanner screen. It raises brightness while open, sends scanned codes to the scanQR
 * route and reports the result in a dialog.
 */
public final class CouponScannerPageActivity extends AppCompatActivity implements View.OnClickListener, f.a.a.b.a_2.b_2, AuthCallback, QrScanCallback {
   /**
    * The system brightness read in onCreate, put back when leaving through onBackPressed.
    */
   private int brightness;
   private HashMap _$_findViewCache;
   public ProgressDialog loader;
   private f.a.a.b.a_2 scannerView;

   private final void setupToolbar() {
      ((ImageButton)this._$_findCachedViewById(ViewIds.toolbar_default_left_button)).setOnClickListener((View.OnClickListener)this);
      TextView var1 = (TextView)this._$_findCachedViewById(ViewIds.toolbar_default_right_button);
      i_2.d(var1, "toolbar_default_right_button");
      var1.setVisibility(8);
      var1 = (TextView)this._$_findCachedViewById(ViewIds.toolbar_default_right_button);
      i_2.d(var1, "toolbar_default_right_button");
      var1.setEnabled(false);
   }

   /**
    * Any exception from stopping the scanner is logged under "ERROR" and swallowed, so leaving the
    * screen still completes.
    */
   private final void stopScanner() {
      try {
         f.a.a.b.a_2 var1 = this.scannerView;
         i_2.c(var1);
         var1.h();
      } catch (Exception var2) {
         AppUtils.instance.logMessage("ERROR", String.valueOf(var2.getMessage()));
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

   public void onAccessDenied() {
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
      ProgressDialog var2 = i.a.a.c_2.d(this, this.getResources().getString(R.string.loading_title), "", null, 4, (Object)null);
      this.loader = var2;
      AppUtils var3 = AppUtils.instance;
      if (this.loader == null) {
         i_2.o("loader");
      }

      var3.hideDialog(var2);
      TextView var4 = (TextView)this._$_findCachedViewById(ViewIds.toolbar_default_title);
      i_2.d(var4, "toolbar_default_title");
      var4.setText(this.getResources().getString(R.string.title_scan_code));
      // Remember the current brightness so it can be restored when leaving the scanner.
      try {
         this.brightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
      } catch (Settings.SettingNotFoundException var12) {
         // If the brightness setting is missing, the checked exception is rethrown unchecked and
         // onCreate fails.
         throw sneakyThrow(var12);
      }
      var3.prepareScanner(this);
      // Runtime camera permission exists only from API 23, so older versions skip the request.
      if (Build.VERSION.SDK_INT >= 23) {
         String var8 = this.getResources().getString(R.string.camera_access_text);
         i_2.d(var8, "resources.getString(R.string.camera_access_text)");
         String var9 = this.getResources().getString(R.string.permission_required_title);
         i_2.d(var9, "resources.getString(R.st\u2026ermission_required_title)");
         var3.requestCameraPermission(this, this, var8, var9);
      }

      SharedPreferences var6 = PreferenceManager.getDefaultSharedPreferences((Context)this);
      // A verify request is sent only when an app_code is stored and the session token is empty,
      // using the stored email and app_code.
      if (var6.getString("app_code", (String)null) != null) {
         if (i_2.a(UserSession.INSTANCE.getToken(), "")) {
            RequestEncoder var7 = new RequestEncoder();
            String[] var10 = new String[]{"email=" + var6.getString("email", (String)null), "app_code=" + var6.getString("app_code", (String)null)};
            VerifyRequestTask var11 = new VerifyRequestTask(var7.encode(h_2.c(var10)), this);
            StringBuilder var13 = new StringBuilder();
            var13.append("https://app.retail.example/index.php?route=app/");
            var13.append((String)AppConfig.settings.getRoutes().get("verify"));
            var11.execute(new String[]{var13.toString()});
         }
      }

      // The scanner view is built after the permission request, added to scanner_layout and given
      // this activity as its result handler.
      this.scannerView = new f.a.a.b.a_2((Context)this);
      ((ConstraintLayout)this._$_findCachedViewById(ViewIds.scanner_layout)).addView((View)this.scannerView);
      f.a.a.b.a_2 var14 = this.scannerView;
      i_2.c(var14);
      var14.setResultHandler(this);
      var14 = this.scannerView;
      i_2.c(var14);
      var14.setAutoFocus(true);
      var14 = this.scannerView;
      i_2.c(var14);
      var14.f();
   }

   protected void onDestroy() {
      super.onDestroy();
      AppUtils var1 = AppUtils.instance;
      ProgressDialog var2 = this.loader;
      if (var2 == null) {
         i_2.o("loader");
      }

      var1.hideDialog(var2);
   }

   protected void onResume() {
      super.onResume();
      PreferenceManager.getDefaultSharedPreferences((Context)this).edit().putString("scanner", "").apply();
      AppUtils var1 = AppUtils.instance;
      // Brightness is forced to 255 while the scanner is in front. onBackPressed restores the
      // value saved in onCreate.
      var1.setScreenBrightness(this, 255);
      f.a.a.b.a_2 var2 = this.scannerView;
      i_2.c(var2);
      var2.f();
      var1.trackScreen(this, "CouponScannerPage");
   }

   /**
    * Hands the scanned code and token to AppUtils.submitCoupon.
    */
   public void onCodeScanned(String var1, String var2) {
      i_2.e(var1, "code");
      i_2.e(var2, "token");
      AppUtils.instance.submitCoupon(this, var1, var2);
   }

   /**
    * Shows the loader, then posts the session token and a qr_code value from the given result to
    * the scanQR route. onResponse hides the loader.
    */
   public void z(q var1) {
      AppUtils var2 = AppUtils.instance;
      ProgressDialog var3 = this.loader;
      if (var3 == null) {
         i_2.o("loader");
      }

      var2.showDialog(var3);
      RequestEncoder var4 = new RequestEncoder();
      String[] var5 = new String[]{"token=" + UserSession.INSTANCE.getToken(), null};
      StringBuilder var6 = new StringBuilder();
      var6.append("qr_code=");
      i_2.c(var1);
      var6.append(var1.f());
      var5[1] = var6.toString();
      String var7 = var4.encode(h_2.c(var5));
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
      i_2.e(message, "message");
      AppUtils var3 = AppUtils.instance;
      ProgressDialog var4 = this.loader;
      if (var4 == null) {
         i_2.o("loader");
      }

      var3.hideDialog(var4);
      l var6;
      String var7;
      if (success) {
         var7 = this.getResources().getString(R.string.coupon_added_label);
         i_2.d(var7, "resources.getString(R.string.coupon_added_label)");
         class CouponAddedDialog extends j implements l<i.a.a.a_2<? extends DialogInterface>, m> {
            CouponAddedDialog() {
               super(1);
            }

            public Object c(Object var1) {
               this.showAddedMessage((i.a.a.a_2)var1);
               return m.a;
            }

            public final void showAddedMessage(i.a.a.a_2<? extends DialogInterface> var1) {
               i_2.e(var1, "$receiver");
               class CouponAddedOkClick extends j implements l<DialogInterface, m> {
                  CouponAddedOkClick() {
                     super(1);
                  }

                  public Object c(Object var1) {
                     this.onOkClicked((DialogInterface)var1);
                     return m.a;
                  }

                  public final void onOkClicked(DialogInterface var1) {
                     i_2.e(var1, "it");
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               var1.b(17039370, (l)(new CouponAddedOkClick()));
            }
         }

         var6 = (l)(new CouponAddedDialog());
      } else if (!i_2.a(message, "")) {
         var7 = message.toString();
         class ErrorDialog extends j implements l<i.a.a.a_2<? extends DialogInterface>, m> {
            ErrorDialog() {
               super(1);
            }

            public Object c(Object var1) {
               this.showErrorMessage((i.a.a.a_2)var1);
               return m.a;
            }

            public final void showErrorMessage(i.a.a.a_2<? extends DialogInterface> var1) {
               i_2.e(var1, "$receiver");
               class ErrorOkClick extends j implements l<DialogInterface, m> {
                  ErrorOkClick() {
                     super(1);
                  }

                  public Object c(Object var1) {
                     this.onOkClicked((DialogInterface)var1);
                     return m.a;
                  }

                  public final void onOkClicked(DialogInterface var1) {
                     i_2.e(var1, "it");
                     CouponScannerPageActivity.this.onBackPressed();
                  }
               }

               var1.b(17039370, (l)(new ErrorOkClick()));
            }
         }

         var6 = (l)(new ErrorDialog());
      } else {
         var7 = this.getResources().getString(R.string.no_internet);
         i_2.d(var7, "resources.getString(R.string.no_internet)");
         var6 = (l)OkDialogFunction.INSTANCE;
      }

      ((AlertDialog)i.a.a.c_2.a(this, var7, "", var6).a()).setCancelable(false);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the erased T is never checked, so the original exception propagates unchanged.
      // The RuntimeException return type lets callers write throw.
      throw (T) thrown;
   }
}

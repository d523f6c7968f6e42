/*
 * Shows a membership card: the member's name, the card number and a CODE_128 barcode drawn over a
 * background image, with screen brightness forced to full while the page is resumed. onResume
 * chooses a path from default shared preferences. With no stored username or barcode it starts
 * either a verify request or a delayed account-info request. With a non-empty stored barcode it
 * renders the card from those saved values. Otherwise it shows only the no-member text. The
 * activity is the callback for these tasks: onAuthCodeReceived saves the login and starts the
 * account-info request, and onResult writes profile fields to preferences so that later resumes
 * take the cached path.
 */
package com.belriro.shop.sasamalaysia.controller.memebership;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoCallback;
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoTask;
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public final class MembershipPageActivity extends AppCompatActivity implements View.OnClickListener, AuthCallback, AccountInfoCallback {
   /**
    * System screen_brightness read in onCreate; it is written back only in onBackPressed, which
    * the close button also reaches, undoing the 255 set in onResume.
    */
   private int originalBrightness;
   /**
    * Created in onCreate; the anonymous Runnable in onResume reaches it through getLoader.
    */
   public ProgressDialog loader;
   /**
    * Raw map from view id to View, created on first use by findViewCached and holding every view
    * it has returned.
    */
   private HashMap viewCache;

   /**
    * Encodes text as a CODE_128 BitMatrix of width by height pixels, converts it to a Bitmap and
    * puts it on imageView. Any exception is logged under the tag "ERROR" and the image is left as
    * it was. Both callers pass a width of 900 and the background image's current height.
    */
   private final void showBarcode(String text, ImageView imageView, int width, int height) {
      MultiFormatWriter writer = new MultiFormatWriter();

      try {
         BitMatrix matrix = writer.encode(text, BarcodeFormat.CODE_128, width, height);
         BarcodeEncoder encoder = new BarcodeEncoder();
         Bitmap bitmap = encoder.createBitmap(matrix);
         imageView.setImageBitmap(bitmap);
      } catch (Exception e) {
         AppUtils.instance.log("ERROR", String.valueOf(e.getMessage()));
      }

   }

   private final void setupClickListeners() {
      ImageButton closeButton = (ImageButton)this.findViewCached(R.id.memberCloseButton);
      closeButton.setOnClickListener(this);
   }

   /**
    * The first lookup of an id calls findViewById and stores the result, and later lookups return
    * the stored view. A null result is stored too, but because get then returns null, that id is
    * looked up again on the next call. The cached views stay correct only while the layout set in
    * onCreate is not replaced.
    */
   public View findViewCached(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   public final ProgressDialog getLoader() {
      return this.loader;
   }

   @Override
   public void onAuthCodeReceived(String code, String token) {
      AppUtils utils = AppUtils.instance;
      utils.saveLogin(this, code, token);
      utils.showLoader(this.loader);
      RequestEncoder encoder = new RequestEncoder();
      String requestBody = encoder.encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken()}));
      AccountInfoTask infoTask = new AccountInfoTask(requestBody, this);
      StringBuilder url = new StringBuilder();
      url.append("https://shop.example/index.php?route=app/");
      String route = AppConfig.settings.getRoutes().get("info");
      infoTask.execute(new String[]{url.append(route).toString()});
   }

   @Override
   public void onAuthCancelled() {
      AppUtils.instance.handleLogout(this);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      AppUtils.instance.setScreenBrightness(this, this.originalBrightness);
      this.finish();
   }

   @Override
   public void onClick(View view) {
      Integer viewId = null;
      if (view != null) {
         viewId = view.getId();
      }

      if (viewId != null && viewId == R.id.memberCloseButton)   this.onBackPressed();

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_membership_page);
      // The loader is created once, here, so the later showLoader and hideLoader calls in
      // callbacks always have a dialog to act on.
      ProgressDialog dialog = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.loader = dialog;
      AppUtils utils = AppUtils.instance;
      // Hidden at once, so the dialog appears only while a request is running.
      utils.hideLoader(this.loader);
      try {
         this.originalBrightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
      } catch (Settings.SettingNotFoundException e) {
         // A missing screen_brightness setting is rethrown unchecked, and onCreate fails with the
         // original SettingNotFoundException.
         throw rethrowUnchecked(e);
      }
      this.setupClickListeners();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      AppUtils utils = AppUtils.instance;
      // Hides the loader when the activity is destroyed so the dialog is not left showing.
      utils.hideLoader(this.loader);
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppUtils utils = AppUtils.instance;
      utils.trackScreen(this, "MembershipCardPage");
      utils.setScreenBrightness(this, 255);
      Glide.with(this)
            .load(R.drawable.membership)
            .centerCrop()
            .into((ImageView)this.findViewCached(R.id.memberBackgroundImage));
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Both keys absent means no profile has been stored yet. Once onResult has succeeded, both
      // keys exist, even as empty strings, so later resumes skip the network.
      if (prefs.getString("username", null) == null && prefs.getString("barcode", null) == null) {
         // Verify runs only when an app_code is saved and the session token is exactly "". A null
         // token fails "".equals and falls through to the info request.
         if (prefs.getString("app_code", null) != null && "".equals(UserSession.INSTANCE.getToken())) {
            RequestEncoder encoder = new RequestEncoder();
            String requestBody = encoder.encode(CollectionsKt.arrayListOf(new String[]{"email=" + prefs.getString("email", null), "app_code=" + prefs.getString("app_code", null)}));
            VerifyRequestTask verifyTask = new VerifyRequestTask(requestBody, this);
            StringBuilder url = new StringBuilder();
            url.append("https://shop.example/index.php?route=app/");
            String route = AppConfig.settings.getRoutes().get("verify");
            verifyTask.execute(new String[]{url.append(route).toString()});
         } else {
            // The no-argument Handler uses this thread's looper, so the info request starts about
            // 10 ms later on the same thread.
            Handler handler = new Handler();
            Runnable loadInfo = new Runnable() {
               @Override
               public final void run() {
                  AppUtils.instance.showLoader(MembershipPageActivity.this.getLoader());
                  RequestEncoder encoder = new RequestEncoder();
                  String requestBody = encoder.encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken()}));
                  AccountInfoTask infoTask = new AccountInfoTask(requestBody, MembershipPageActivity.this);
                  StringBuilder url = new StringBuilder();
                  url.append("https://shop.example/index.php?route=app/");
                  String route = AppConfig.settings.getRoutes().get("info");
                  infoTask.execute(new String[]{url.append(route).toString()});
               }
            };
            handler.postDelayed(loadInfo, 10L);
         }
      } else if (prefs.getString("barcode", null) != null && !"".equals(prefs.getString("barcode", null))) {
         TextView textView = (TextView)this.findViewCached(R.id.membershipName);
         textView.setText(prefs.getString("username", ""));
         textView = (TextView)this.findViewCached(R.id.membershipNumber);
         textView.setText(prefs.getString("barcode", ""));
         if (prefs.getString("card", null) != null) {
            String card = prefs.getString("card", "");
            // The match is case-sensitive (ignoreCase is false), so a card value containing
            // "card_vip" switches to the VIP background.
            if (StringsKt.contains(card, "card_vip", false)) {
               Glide.with(this).load(R.drawable.membership_vip).centerCrop().into((ImageView)this.findViewCached(R.id.memberBackgroundImage));
            }
         }

         String barcode = prefs.getString("barcode", "");
         ImageView barcodeImage = (ImageView)this.findViewCached(R.id.membershipBarcodeImage);
         ImageView backgroundImage = (ImageView)this.findViewCached(R.id.memberBackgroundImage);
         this.showBarcode(barcode, barcodeImage, 900, backgroundImage.getHeight());
      } else {
         // Reached when the barcode key is stored but empty, or when only username is stored.
         // Example: after a success with a missing profile, username is " " and barcode is "", so
         // this branch runs.
         TextView textView = (TextView)this.findViewCached(R.id.textView2);
         // GONE, not INVISIBLE, so these views take no layout space.
         textView.setVisibility(View.GONE);
         textView = (TextView)this.findViewCached(R.id.membershipName);
         textView.setVisibility(View.GONE);
         textView = (TextView)this.findViewCached(R.id.membershipNumber);
         String noMemberText = prefs.getString("no_member_text", "");
         textView.setText(AppUtils.instance.formatText(noMemberText));
         // setPaintFlags replaces the whole flag set, so DITHER_FLAG becomes the only paint flag
         // on this text.
         textView.setPaintFlags(Paint.DITHER_FLAG);
         GifImageView gifView = (GifImageView)this.findViewCached(R.id.membershipGif);
         gifView.setVisibility(View.GONE);
      }

   }

   @Override
   public void onResult(Object message, boolean success) {
      AppUtils utils = AppUtils.instance;
      utils.hideLoader(this.loader);
      if (success) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
         UserSession session = UserSession.INSTANCE;
         UserSession.UserProfile profile = session.getProfile();
         String firstName;
         // Each field falls back to "" when the profile or the value is null. With no profile,
         // fullName becomes " ", a single space.
         if (profile == null || (firstName = profile.getFirstName()) == null) {
            firstName = "";
         }

         profile = session.getProfile();
         String lastName;
         if (profile == null || (lastName = profile.getLastName()) == null) {
            lastName = "";
         }

         String fullName = firstName + " " + lastName;
         profile = session.getProfile();
         String barcode;
         if (profile == null || (barcode = profile.getBarcode()) == null) {
            barcode = "";
         }

         profile = session.getProfile();
         String memberText;
         if (profile == null || (memberText = profile.getMemberText()) == null) {
            memberText = "";
         }

         profile = session.getProfile();
         String card;
         if (profile == null || (card = profile.getCardImage()) == null) {
            card = "";
         }

         profile = session.getProfile();
         String displayFirstName;
         if (profile == null || (displayFirstName = profile.getFirstName()) == null) {
            displayFirstName = "";
         }

         profile = session.getProfile();
         String displayLastName;
         if (profile == null || (displayLastName = profile.getLastName()) == null) {
            displayLastName = "";
         }

         // Built the same way as fullName. For example, a first name "Ana" with a null last name
         // gives "Ana ".
         String name = displayFirstName + " " + displayLastName;
         // Each apply is a separate asynchronous write. Storing username and barcode is what makes
         // the next onResume take a cached branch instead of the network.
         prefs.edit().putString("username", fullName).apply();
         prefs.edit().putString("barcode", barcode).apply();
         prefs.edit().putString("no_member_text", memberText).apply();
         prefs.edit().putString("card", card).apply();
         utils.updateLoginState(this, true);
         TextView textView = (TextView)this.findViewCached(R.id.membershipName);
         textView.setText(name);
         profile = session.getProfile();
         // An empty barcode counts as no membership, and so does a null barcode or a missing
         // profile (barcode is "" for both).
         if ("".equals(barcode)) {
            textView = (TextView)this.findViewCached(R.id.textView2);
            textView.setVisibility(View.GONE);
            textView = (TextView)this.findViewCached(R.id.membershipName);
            textView.setVisibility(View.GONE);
            textView = (TextView)this.findViewCached(R.id.membershipNumber);
            profile = session.getProfile();
            String noMemberText = null;
            if (profile != null) {
               noMemberText = profile.getMemberText();
            }

            textView.setText(utils.formatText(noMemberText));
            textView.setPaintFlags(Paint.DITHER_FLAG);
            GifImageView gifView = (GifImageView)this.findViewCached(R.id.membershipGif);
            gifView.setVisibility(View.GONE);
         } else {
            textView = (TextView)this.findViewCached(R.id.membershipNumber);

            profile = session.getProfile();
            String cardNumber = null;
            if (profile != null) {
               cardNumber = profile.getBarcode();
            }

            // Non-null here: this branch needs a non-empty barcode, which only comes from an
            // existing profile.
            textView.setText(cardNumber);
            if (prefs.getString("card", null) != null) {
               String savedCard = prefs.getString("card", null);
               if (StringsKt.contains(savedCard, "card_vip", false)) {
                  Glide.with(this).load(R.drawable.membership_vip).into((ImageView)this.findViewCached(R.id.memberBackgroundImage));
               }
            }

            // Reads the singleton profile again and dereferences it directly, so this relies on
            // the profile still being present. requireNonNull throws if its barcode is now null.
            UserSession.UserProfile currentProfile = session.getProfile();
            cardNumber = currentProfile.getBarcode();
            Objects.requireNonNull(cardNumber);
            ImageView barcodeImage = (ImageView)this.findViewCached(R.id.membershipBarcodeImage);
            ImageView backgroundImage = (ImageView)this.findViewCached(R.id.memberBackgroundImage);
            this.showBarcode(cardNumber, barcodeImage, 900, backgroundImage.getHeight());
         }
         return;
      }

      // Runs only when success is false, after the loader has already been hidden.
      utils.showError(message, this, this.isFinishing());
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original checked exception is thrown
      // unchanged. The RuntimeException return type only lets callers write "throw
      // rethrowUnchecked(e)".
      throw (T) thrown;
   }
}

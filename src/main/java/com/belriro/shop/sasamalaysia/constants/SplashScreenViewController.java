/*
 * Plays a bundled splash video while it starts loading settings, then chooses the next screen.
 * onCreate makes sure the config is initialized. If an app code is saved, it sends a verify
 * request and receives the outcome through the AuthCallback methods; otherwise it requests the
 * general settings directly. onCreate also flags push-notification launches from the intent
 * extras, preloads the preload and promotion images with Glide, and starts the video. Finishing or
 * failing playback leads to PopupPromotionActivity when a promotion image is set, and to
 * IntroSlider otherwise. The skip button and onRestart make their own versions of that choice
 * using the isFirstTimeLaunch preference.
 */
package com.belriro.shop.sasamalaysia.constants;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.general.GeneralSettingsTask;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class SplashScreenViewController extends AppCompatActivity implements View.OnClickListener, AuthCallback {
   private HashMap viewCache;

   private final void setupClickListeners() {
      this.findCachedView(R.id.skipButton).setOnClickListener(this);
   }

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

   @Override
   public void onAuthCodeReceived(String code, String token) {
      // A successful verify saves the returned code and token, then sends the same empty-bodied
      // general settings request that onCreate sends when no app code is stored.
      AppUtils.instance.saveLogin(this, code, token);
      String body = (new RequestEncoder()).encode(new ArrayList());
      GeneralSettingsTask task = new GeneralSettingsTask(body);
      String url = "https://api.store.example/index.php?route=app/general";
      task.execute(new String[]{url});
   }

   @Override
   public void onAuthCancelled() {
      // The saved login is gone, but the general settings are still needed.
      AppSettings.sharedInstance.reload();
   }

   @Override
   public void onClick(View view) {
      Integer id;
      if (view != null) {
         id = view.getId();
      } else {
         id = null;
      }

      // Skip has no effect while the settings status is still empty.
      if (id != null && id == R.id.skipButton) {
         AppSettings settings = AppSettings.sharedInstance;
         if (!"".equals(settings.getStatus())) {
            Intent intent;
            if (!"".equals(settings.getPromotionImage())) {
               // The default here is false. With no stored flag, a promotion image still leads to
               // IntroSlider; only a stored true leads to the popup. onRestart uses the opposite
               // default.
               if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstTimeLaunch", false)) {
                  intent = new Intent(this, PopupPromotionActivity.class);
               } else {
                  intent = new Intent(this, IntroSlider.class);
               }
            } else {
               intent = new Intent(this, IntroSlider.class);
            }

            this.startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // finish removes the splash from the back stack, so going back from the next screen
            // does not return here.
            this.finish();
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_splash_screen_view_controller);
      this.setupClickListeners();
      // This has to run before getRoutes is read below for the verify route name.
      if (!AppConfig.settings.isInitialized()) {
         StartupHelper.initialize();
      }

      // A saved app code is verified first; otherwise only the general settings are loaded
      String routeBase = "https://api.store.example/index.php?route=app/";
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      if (preferences.getString("app_code", null) != null) {
         // The body encodes two key=value pairs, the stored email and app code. The route suffix
         // comes from the routes map under the key verify.
         String body = (new RequestEncoder()).encode(new ArrayList(Arrays.asList(new String[]{"email=" + preferences.getString("email", null), "app_code=" + preferences.getString("app_code", null)})));
         String url = routeBase + AppConfig.settings.getRoutes().get("verify");
         // This activity is passed as the AuthCallback, so the verify result comes back through
         // onAuthCodeReceived or onAuthCancelled.
         VerifyRequestTask verifyTask = new VerifyRequestTask(body, this);
         verifyTask.execute(new String[]{url});
      } else {
         String url = "https://api.store.example/index.php?route=app/general";
         String body = (new RequestEncoder()).encode(new ArrayList());
         GeneralSettingsTask generalTask = new GeneralSettingsTask(body);
         generalTask.execute(new String[]{url});
      }

      Intent intent = this.getIntent();
      if (intent.getExtras() != null) {
         intent = this.getIntent();
         Bundle extras = intent.getExtras();
         Iterator keys = extras.keySet().iterator();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            intent = this.getIntent();
            Bundle currentExtras = intent.getExtras();
            // Each extra value is compared as text, so any extra that isn't "0" marks the launch.
            // For example, a value of 1 or a null value (which becomes "null") counts, while the
            // integer 0 does not.
            if (!String.valueOf(currentExtras.get(key)).equals("0")) {
               preferences.edit().putString("pushnotification", "pushnotification").apply();
               intent = this.getIntent();
               Bundle clearedExtras = intent.getExtras();
               clearedExtras.clear();
               // getExtras gives a copy: the cleared one replaces the intent's own.
               intent.replaceExtras(clearedExtras);
            }
         }
      }

      // Load the images into throwaway views so they are cached for later screens
      ImageView preloadView = new ImageView(this);
      if (!"".equals(AppSettings.sharedInstance.getPreloadImage())) {
         Glide.with(this).load(AppSettings.sharedInstance.getPreloadImage()).into(preloadView);
      }

      // A fresh view is used for the second image so that its load does not replace the first
      // request on the same target.
      preloadView = new ImageView(this);
      if (!"".equals(AppSettings.sharedInstance.getPromotionImage())) {
         Glide.with(this).load(AppSettings.sharedInstance.getPromotionImage()).into(preloadView);
      }

      VideoView videoView = this.findViewById(R.id.splashScreen);
      StringBuilder uriBuilder = new StringBuilder();
      uriBuilder.append("android.resource://");
      uriBuilder.append(this.getPackageName());
      uriBuilder.append("/");
      uriBuilder.append(R.raw.splash_video);
      String videoUri = uriBuilder.toString();
      if (videoView != null) {
         videoView.setVideoURI(Uri.parse(videoUri));
      }

      videoView.start();
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener and start a second screen.
      videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
         @Override
         public final boolean onError(MediaPlayer player, int what, int extra) {
            Intent next;
            if (!"".equals(AppSettings.sharedInstance.getPromotionImage())) {
               next = new Intent(SplashScreenViewController.this, PopupPromotionActivity.class);
            } else {
               next = new Intent(SplashScreenViewController.this, IntroSlider.class);
            }

            SplashScreenViewController.this.startActivity(next);
            SplashScreenViewController.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            SplashScreenViewController.this.finish();
            return true;
         }
      });
      // When playback ends normally, the same promotion-image test used by the error listener
      // picks the next screen.
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         @Override
         public final void onCompletion(MediaPlayer player) {
            Intent next;
            if (!"".equals(AppSettings.sharedInstance.getPromotionImage())) {
               next = new Intent(SplashScreenViewController.this, PopupPromotionActivity.class);
            } else {
               next = new Intent(SplashScreenViewController.this, IntroSlider.class);
            }

            SplashScreenViewController.this.startActivity(next);
            SplashScreenViewController.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            SplashScreenViewController.this.finish();
         }
      });
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Coming back to the splash after leaving it (e.g. to the home screen) moves the app on. A
      // missing first-launch flag reads as true here, so the intro slider is chosen.
      Intent intent;
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstTimeLaunch", true)) {
         intent = new Intent(this, IntroSlider.class);
      } else if (!"".equals(AppSettings.sharedInstance.getPromotionImage())) {
         intent = new Intent(this, PopupPromotionActivity.class);
      } else {
         intent = new Intent(this, IntroSlider.class);
      }

      // The splash finishes here as well, so the next screen replaces it rather than stacking over
      // it.
      this.startActivity(intent);
      this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      this.finish();
   }
}

/*
 * Shows a promotion image and sends the user on to the main screen. onCreate sets the layout,
 * attaches this activity as click listener to both buttons, and loads the AppSettings promotion
 * image with Glide. When no promotion image is set, it opens MainActivity straight away. onClick
 * sends the promotion button either to the deep-link handler or to MainActivity, and sends the
 * close button to MainActivity. findCachedView keeps view lookups in a map that both onCreate and
 * setupClickListeners read through.
 */
package com.belriro.shop.sasamalaysia.constants;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.settings.AppSettings;

import java.util.HashMap;

public final class PopupPromotionActivity extends AppCompatActivity implements View.OnClickListener {
   private HashMap viewCache;

   private final void setupClickListeners() {
      this.findCachedView(R.id.promotionButton).setOnClickListener(this);
      this.findCachedView(R.id.closeButton).setOnClickListener(this);
   }

   /**
    * The map is created on first use and keyed by view id. A null result from findViewById is also
    * stored, but get then returns null, so a missing id is looked up again on every call.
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

   @Override
   public void onClick(View view) {
      // The id is boxed so that a null view gives a null id, and then neither branch below runs.
      Integer id;
      if (view != null) {
         id = view.getId();
      } else {
         id = null;
      }

      if (id != null && id == R.id.promotionButton) {
         AppSettings settings = AppSettings.sharedInstance;
         // Links in the app's own scheme are opened in place instead of going to the main screen
         if (!"".equals(settings.getPromotionLink()) && settings.getPromotionLink().startsWith("storeapp://")) {
            Uri link = Uri.parse(settings.getPromotionLink());
            // Returning here skips the MainActivity launch, so the link handler alone decides
            // where the user goes.
            AppUtils.instance.handleDeepLink(this, link, this);
            return;
         }

         Intent intent = new Intent(this, MainActivity.class);
         // CLEAR_TOP closes the activities above an existing MainActivity in the task, including
         // this popup, instead of stacking another copy on them.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         this.startActivity(intent);
         this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      } else if (id != null && id == R.id.closeButton) {
         // Unlike the promotion branch, no CLEAR_TOP flag is set, so MainActivity is started on
         // top of this activity.
         Intent intent = new Intent(this, MainActivity.class);
         this.startActivity(intent);
         this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
         return;
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_popup_promotion);
      this.setupClickListeners();
      if (!"".equals(AppSettings.sharedInstance.getPromotionImage())) {
         Glide.with(this).load(AppSettings.sharedInstance.getPromotionImage()).into((ImageView)this.findCachedView(R.id.promotionImageView));
      } else {
         // Nothing to promote, go straight to the main screen
         Intent intent = new Intent(this, MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         this.startActivity(intent);
         this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }

   }
}

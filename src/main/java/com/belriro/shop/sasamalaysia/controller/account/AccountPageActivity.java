/*
 * Runs the account screen: each onResume either posts a stored email and app code for
 * verification, when preferences hold an app code but the session token is empty, or requests
 * account info with the session token, through tasks that call back into this activity.
 * onAuthCodeReceived saves the login and requests account info; onResult copies the session
 * profile into default shared preferences, fills the membership card and opens a flagged account
 * information page. onClick routes each account cell to a sub-page, with logout going through a
 * confirmation dialog and a logout request. The one loader dialog is shown before requests and
 * hidden by each result callback and on destroy.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.api.request.account.LogoutTask;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.controller.account.accountinfo.AccountInformationPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.orders.AccountOrdersPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.transaction.AccountTransactionPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.wallet.AccountWalletPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.wishlist.AccountWishListPageActivity;
import com.belriro.shop.sasamalaysia.controller.memebership.MembershipPageActivity;
import com.belriro.shop.sasamalaysia.controller.more.AboutUsPageActivity;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoTask;
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoCallback;
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

public final class AccountPageActivity extends AppCompatActivity implements View.OnClickListener, AuthCallback, ActivityCallback, AccountInfoCallback {
   /**
    * Indeterminate progress dialog built in onCreate; it is public with a getter so the logout
    * dialog's inner listener can show it, and it is hidden again in showResult, onResult and
    * onDestroy.
    */
   public ProgressDialog loader;
   /**
    * Created lazily by findViewCached; maps each view id, boxed to Integer, to the view found for
    * it.
    */
   private HashMap viewCache;


   // Opens the account information page once when a pending flag was stored.
   private final void openPendingAccountInfo() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      // A missing key reads as the empty string, so only a stored value exactly equal to the key
      // name counts as pending.
      String pending = preferences.getString("accountinfopage", "");
      if (Intrinsics.areEqual(pending, "accountinfopage")) {
         // The flag is cleared before the page starts, so the next successful onResult, which
         // follows every resume, does not open the page again.
         preferences.edit().putString("accountinfopage", "").apply();
         this.startActivity(new Intent(this, AccountInformationPageActivity.class));
      }

   }

   /**
    * Registers this activity as the single click handler for the toolbar and every account cell,
    * and onClick then dispatches on the view id. The right toolbar button gets a close icon and is
    * routed to onBackPressed, while the left one is hidden and disabled so it can't take clicks.
    */
   private final void setupListeners() {
      this.findViewCached(R.id.toolbar_default_right_button).setOnClickListener(this);
      ((ImageButton)this.findViewCached(R.id.toolbar_default_right_button)).setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
      ImageButton leftButton = (ImageButton)this.findViewCached(R.id.toolbar_default_left_button);
      leftButton.setVisibility(View.GONE);
      leftButton.setEnabled(false);
      this.findViewCached(R.id.account_page_points_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_details_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_wallet_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_order_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_wishlist_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_collection_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_member_policy_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_logout_cell).setOnClickListener(this);
      this.findViewCached(R.id.account_page_card_button).setOnClickListener(this);
      this.findViewCached(R.id.account_page_card_image).setOnClickListener(this);
   }

   /**
    * Fills the membership card from the UserSession profile, which is read again for every field,
    * so a missing profile yields null for each value. The card image is only requested through
    * Glide when its URL is not exactly the empty string.
    */
   private final void updateMembershipCard() {
      ImageView cardImage = (ImageView)this.findViewById(R.id.account_page_card_image);
      TextView pointsField = (TextView)this.findViewById(R.id.account_page_points_label);
      TextView descriptionField = (TextView)this.findViewById(R.id.account_page_description);
      UserSession session = UserSession.INSTANCE;
      UserSession.UserProfile profile = session.getProfile();
      String cardUrl;
      if (profile != null) {
         cardUrl = profile.getCardImage();
      } else {
         cardUrl = null;
      }

      String text;
      if (!Intrinsics.areEqual(cardUrl, "")) {
         RequestManager requestManager = Glide.with(this);
         profile = session.getProfile();
         if (profile != null) {
            text = profile.getCardImage();
         } else {
            text = null;
         }

         requestManager.load(text).into(cardImage);
      }

      profile = session.getProfile();
      if (profile != null) {
         text = profile.getPoints();
      } else {
         text = null;
      }

      // Only points text exactly equal to the empty string counts as having no points.
      boolean hasPoints = !Intrinsics.areEqual(text, "");

      if (hasPoints) {
         AppUtils utils = AppUtils.instance;
         profile = session.getProfile();
         if (profile != null) {
            text = profile.getPoints();
         } else {
            text = null;
         }

         pointsField.setText(utils.formatText(text));
         // Undoes the zero height an earlier load without points set.
         pointsField.setMaxHeight(Integer.MAX_VALUE);
      } else {
         // TextView.setHeight pins both the minimum and maximum height to 0 pixels, collapsing the
         // label until a later load with points lifts the maximum again.
         pointsField.setHeight(0);
      }

      profile = session.getProfile();
      if (profile != null) {
         text = profile.getMemberText();
      } else {
         text = null;
      }

      // An empty member text leaves whatever description the layout already shows.
      if (!Intrinsics.areEqual(text, "")) {
         AppUtils utils = AppUtils.instance;
         profile = session.getProfile();
         if (profile != null) {
            text = profile.getMemberText();
         } else {
            text = null;
         }

         descriptionField.setText(utils.formatText(text));
      }

      ImageView cardButton = (ImageView)this.findViewCached(R.id.account_page_card_button);
      // The card button, hidden at the start of every onResume, reappears only here after a
      // successful account info result, so it can't be tapped before the profile is loaded.
      cardButton.setVisibility(View.VISIBLE);
   }

   /**
    * Hides the loader, then picks the outcome: success with any message other than "failed" logs
    * the user out through AppUtils.handleLogout and shows no alert; success with "failed" shows
    * the no-internet text; failure with a non-empty message shows that message; failure with an
    * empty message falls back to the no-internet text. For example, ("failed", true) gives the
    * no-internet alert. When success is false, message must not be null, since toString is called
    * on it.
    */
   @Override
   public void showResult(Object message, boolean success) {
      AppUtils utils = AppUtils.instance;
      utils.hideLoader(this.loader);
      String text;
      Function1 dialogInit;
      if (success) {
         if (!Intrinsics.areEqual(message, "failed")) {
            utils.handleLogout(this);
            return;
         }

         text = this.getResources().getString(R.string.no_internet);
         dialogInit = NoInternetDialog.INSTANCE;
      } else if (!Intrinsics.areEqual(message.toString(), "")) {
         text = message.toString();
         dialogInit = MessageDialog.INSTANCE;
      } else {
         text = this.getResources().getString(R.string.no_internet);
         dialogInit = DefaultDialog.INSTANCE;
      }

      // The alert can't be cancelled by back or outside taps, so it closes only through the OK
      // button that each of the three dialog setups adds.
      AlertDialog dialog = (AlertDialog)AndroidDialogsKt.alert(this, text, "", dialogInit).show();
      dialog.setCancelable(false);
   }

   // Looks up a view once and keeps it for later calls.
   public View findViewCached(int viewId) {
      // A null result from findViewById is stored as well, but get then returns null again, so a
      // missing view is looked up afresh on the next call.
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

   /**
    * Read by the logout confirmation's anonymous listener, which can't reach the field through
    * this.
    */
   public final ProgressDialog getLoader() {
      return this.loader;
   }

   @Override
   public void onAuthCodeReceived(String code, String token) {
      AppUtils utils = AppUtils.instance;
      utils.saveLogin(this, code, token);
      utils.showLoader(this.loader);
      // RequestEncoder gets a one-item list, so the body carries the single pair "token=" followed
      // by the session token.
      String params = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken()}));
      (new AccountInfoTask(params, this)).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("info")});
   }

   @Override
   public void onAuthCancelled() {
      // A cancelled authentication logs the user out through AppUtils.handleLogout instead of
      // loading the account page.
      AppUtils.instance.handleLogout(this);
   }

   @Override
   public void onBackPressed() {
      // When the launching intent carries newUser set to true, MainActivity is started with
      // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing MainActivity in the
      // task. Otherwise MainActivity is started the same way only when the "inboxlogin" preference
      // is exactly "false" (a missing key reads as "" and does not match), and this activity then
      // finishes.
      super.onBackPressed();
      if (this.getIntent().getBooleanExtra("newUser", false)) {
         Intent mainIntent = new Intent(this, MainActivity.class);
         mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         this.startActivity(mainIntent);
      } else {
         if (Intrinsics.areEqual(PreferenceManager.getDefaultSharedPreferences(this).getString("inboxlogin", ""), "false")) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(mainIntent);
         }

         this.finish();
      }
   }

   @Override
   public void onClick(View view) {
      Integer id;
      // A null view gives a null id, which matches no branch and ends at the final return, as does
      // any unknown id. The close button goes through onBackPressed so it follows the same
      // navigation rules as the back key. Collection and logout start nothing here and return
      // early; every other match builds an intent that is started at the end.
      if (view != null) {
         id = view.getId();
      } else {
         id = null;
      }

      if (id != null && id == R.id.toolbar_default_right_button) {
         this.onBackPressed();
      } else {
         Intent intent;
         if (id != null && id == R.id.account_page_points_cell) {
            intent = new Intent(this, AccountTransactionPageActivity.class);
         } else if (id != null && id == R.id.account_wallet_cell) {
            intent = new Intent(this, AccountWalletPageActivity.class);
         } else if (id != null && id == R.id.account_page_details_cell) {
            intent = new Intent(this, AccountDetailsPageActivity.class);
         } else if (id != null && id == R.id.account_page_order_cell) {
            intent = new Intent(this, AccountOrdersPageActivity.class);
         } else if (id != null && id == R.id.account_page_wishlist_cell) {
            intent = new Intent(this, AccountWishListPageActivity.class);
         } else if (id != null && id == R.id.account_page_collection_cell) {
            AppUtils.instance.openCollection(this);
            return;
         } else if (id != null && id == R.id.account_page_member_policy_cell) {
            // The membership policy reuses AboutUsPageActivity, passing the page title and the
            // policy URL string resource as extras.
            intent = new Intent(this, AboutUsPageActivity.class);
            intent.putExtra("title", "Membership Policy");
            intent.putExtra("url", this.getString(R.string.sasa_member_policy_url));
         } else if (id != null && id == R.id.account_page_logout_cell) {
            // The confirmation can't be cancelled by back or outside taps; Yes shows the loader,
            // posts the session token to the "logout" route and dismisses the dialog, while Cancel
            // uses the shared CancelClickListener to just dismiss it.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(this.getResources().getString(R.string.logout_title_label));
            builder.setMessage(this.getResources().getString(R.string.logout_message_label));
            builder.setPositiveButton(this.getResources().getString(R.string.yes_button), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialogInterface, int which) {
                  // Inside the anonymous listener the activity is reached through
                  // AccountPageActivity.this and the loader through its getter.
                  AppUtils.instance.showLoader(AccountPageActivity.this.getLoader());
                  String params = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken()}));
                  (new LogoutTask(params, AccountPageActivity.this)).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("logout")});
                  dialogInterface.dismiss();
               }
            });
            builder.setNegativeButton(this.getResources().getString(R.string.cancel_button), CancelClickListener.INSTANCE);
            builder.show();
            return;
         } else if (id != null && (id == R.id.account_page_card_button || id == R.id.account_page_card_image)) {
            intent = new Intent(this, MembershipPageActivity.class);
         } else {
            return;
         }

         this.startActivity(intent);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_account_page);
      // The loader is built before any request can run, since onResume follows onCreate and may
      // show it at once.
      this.loader = AndroidDialogsKt.indeterminateProgressDialog(this, this.getResources().getString(R.string.loading_title), "", null);
      this.setupListeners();
      TextView title = (TextView)this.findViewCached(R.id.toolbar_default_title);
      title.setText(this.getResources().getString(R.string.title_account));
      // An "orderspage" extra equal to its key opens the orders page on top of this one, and the
      // extra is then removed so later reads of the intent no longer see it.
      if (Intrinsics.areEqual(this.getIntent().getStringExtra("orderspage"), "orderspage")) {
         this.startActivity(new Intent(this, AccountOrdersPageActivity.class));
         this.getIntent().removeExtra("orderspage");
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Hides the loader in case a request was still pending, so the progress dialog isn't left
      // attached to the destroyed activity.
      AppUtils.instance.hideLoader(this.loader);
   }

   @Override
   protected void onResume() {
      // Runs on every return to the screen, so the profile is reloaded each time; the card button
      // is hidden first and only shown again by a successful result.
      super.onResume();
      AppUtils utils = AppUtils.instance;
      utils.trackScreen(this, "AccountPage");
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      ImageView cardButton = (ImageView)this.findViewCached(R.id.account_page_card_button);
      cardButton.setVisibility(View.GONE);
      // A stored app code without a session token means the login has to be verified first.
      if (preferences.getString("app_code", null) != null && Intrinsics.areEqual(UserSession.INSTANCE.getToken(), "")) {
         // Both values come from preferences, and a missing email is concatenated as the text
         // "null". Unlike the info branch, no loader is shown for this request.
         String params = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"email=" + preferences.getString("email", null), "app_code=" + preferences.getString("app_code", null)}));
         (new VerifyRequestTask(params, this)).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("verify")});
      } else {
         utils.showLoader(this.loader);
         String params = new RequestEncoder().encode(CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken()}));
         (new AccountInfoTask(params, this)).execute(new String[]{"https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("info")});
      }
   }

   @Override
   public void onResult(Object message, boolean success) {
      AppUtils utils = AppUtils.instance;
      utils.hideLoader(this.loader);
      // On success, copies the session profile into default shared preferences, where each null
      // field becomes the empty string except the barcode, then updates the card and opens a
      // flagged account info page, in that order. On failure, the message goes to
      // AppUtils.showError together with isFinishing.
      if (success) {
         UserSession.UserProfile profile = UserSession.INSTANCE.getProfile();
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
         SharedPreferences.Editor editor = preferences.edit();
         StringBuilder nameBuilder = new StringBuilder();
         String firstName;
         if (profile == null || (firstName = profile.getFirstName()) == null) {
            firstName = "";
         }

         nameBuilder.append(firstName).append(" ");
         String lastName;
         if (profile == null || (lastName = profile.getLastName()) == null) {
            lastName = "";
         }

         // The name is first name, a space, then last name: a profile with first name "Ana" and no
         // last name stores "Ana ", and no profile at all stores a single space.
         editor.putString("username", nameBuilder.append(lastName).toString()).apply();
         // SharedPreferences treats putString with a null value like remove, so a missing barcode
         // deletes any stored one.
         preferences.edit().putString("barcode", profile != null ? profile.getBarcode() : null).apply();
         String memberText;
         if (profile == null || (memberText = profile.getMemberText()) == null) {
            memberText = "";
         }

         preferences.edit().putString("no_member_text", memberText).apply();
         String card = "";
         if (profile != null) {
            String cardImage = profile.getCardImage();
            if (cardImage != null) {
               card = cardImage;
            }
         }

         preferences.edit().putString("card", card).apply();
         this.updateMembershipCard();
         // Runs after the card is filled, so the account info page opens over an already updated
         // account screen.
         this.openPendingAccountInfo();
      } else {
         utils.showError(message, this, this.isFinishing());
      }

   }
}

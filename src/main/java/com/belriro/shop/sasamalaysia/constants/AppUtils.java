package com.belriro.shop.sasamalaysia.constants;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.shop.cart.CartPageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.collection.CollectionPageActivity;
import com.belriro.shop.sasamalaysia.controller.promotion.PromotionPageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopFragment;
import com.belriro.shop.sasamalaysia.data.session.UserSession;

/** Helpers the screens share: login state, loaders, error alerts, deep links and logging. */
public final class AppUtils {
    public static final AppUtils instance = new AppUtils();

    /** The referral code the cart sends again with each load; "" when none. */
    private String savedCoupon = "";

    /** Keeps a login: the app code survives restarts, the token lasts for this run. */
    public void saveLogin(Context context, String code, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_code", code).apply();
        UserSession.INSTANCE.setToken(token);
    }

    /** Whether a login is saved; its session may still need verifying again. */
    public boolean isLoggedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_code", null) != null;
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The membership page calls this once the member's details are loaded; nothing needs that state. */
    public void updateLoginState(Context context, boolean loggedIn) {
        // Nothing to keep: a login is known by its saved app code (isLoggedIn).
    }

    /** Forgets the login and the member card kept with it, then returns to the main screen. */
    public void handleLogout(Activity activity) {
        forgetLogin(activity);
        goToHome(activity);
        activity.finish();
    }

    /** The saved login no longer holds: it is forgotten and the screen starts again as a guest's. */
    public void reload(Activity activity) {
        forgetLogin(activity);
        activity.startActivity(activity.getIntent());
        activity.finish();
    }

    private void forgetLogin(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("app_code").remove("username")
                .remove("barcode").remove("no_member_text").remove("card").apply();
        UserSession.INSTANCE.setToken("");
        UserSession.INSTANCE.setProfile(null);
    }

    public void showLoader(ProgressDialog loader) {
        if (!loader.isShowing()) {
            loader.show();
        }
    }

    public void hideLoader(ProgressDialog loader) {
        if (loader.isShowing()) {
            loader.dismiss();
        }
    }

    /** Shows the server's message, or "no internet" when the request got no answer. */
    public void showError(Object message, Context context, boolean isFinishing) {
        if (isFinishing) {
            return;
        }
        String text = String.valueOf(message);
        showAlert(context, "".equals(text) ? context.getString(R.string.no_internet) : text, null);
    }

    /** A message with an OK button and an icon (none for null), such as the cart's once a product is in it. */
    public void showAlert(Context context, String message, Drawable icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Server text that may hold HTML (entities, tags) as shown text; null shows as "". */
    public CharSequence formatText(String text) {
        return text == null ? "" : HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Opens what an in-app link names: its productID, categoryID or manufacturerID query values
     * are left for the shop page, which opens them. A link that names none of them opens nothing.
     */
    public void handleDeepLink(Context context, Uri link, Activity activity) {
        SharedPreferences.Editor pending = PreferenceManager.getDefaultSharedPreferences(context).edit();
        boolean named = false;
        for (String key : new String[]{"productID", "categoryID", "manufacturerID"}) {
            // A link with no query part, such as mailto:, names nothing.
            String value = link.isHierarchical() ? link.getQueryParameter(key) : null;
            if (value != null) {
                pending.putString(key, value);
                named = true;
            }
        }
        if (!named) {
            return;
        }
        pending.apply();
        activity.startActivity(new Intent(context, ShopFragment.class));
    }

    public void showAccessDenied(Activity activity) {
        showError(activity.getString(R.string.access_denied_text), activity, activity.isFinishing());
    }

    /** The member's account, which the main screen opens. */
    public void openAccountPage(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class).putExtra("accountpage", "accountpage"));
    }

    /** The products of a promotion. */
    public void openPromotion(Context context, String promotionId, String title) {
        context.startActivity(new Intent(context, PromotionPageActivity.class)
                .putExtra("PROMOTION_ID", promotionId).putExtra("PROMOTION_NAME", title));
    }

    public int backButtonVisibility() {
        return View.VISIBLE;
    }

    /** Keeps the screen on while it shows or scans a code. */
    public void prepareScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Sets this screen's brightness, 0 to 255, over the system's. */
    public void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(attributes);
    }

    /** Asks for the camera, first saying why, unless it is allowed already. */
    public void requestPermission(Context context, Activity activity, String message, String title) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0))
                    .show();
        }
    }

    /** Back to the main screen, closing the screens above it. */
    public void goToHome(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The server refused the session: the member is signed out and taken home. */
    public void handleInvalidSession(Activity activity) {
        UserSession.INSTANCE.setToken("");
        goToHome(activity);
    }

    public void openCollection(Activity activity) {
        activity.startActivity(new Intent(activity, CollectionPageActivity.class));
    }

    public void openCart(Context context) {
        context.startActivity(new Intent(context, CartPageActivity.class));
    }

    /** The products of a brand, on the promotion page. */
    public void openBrandPage(Context context, String manufacturerId, String manufacturerName) {
        context.startActivity(new Intent(context, PromotionPageActivity.class)
                .putExtra("MANUFACTURER_ID", manufacturerId).putExtra("MANUFACTURER_NAME", manufacturerName));
    }

    /** The star at the threshold (1 to 5) of a rating: filled when the rating reaches it. */
    public Drawable getRatingStar(Context context, double threshold, double rating) {
        return ContextCompat.getDrawable(context, rating >= threshold ? R.drawable.ic_star : R.drawable.ic_star_empty);
    }

    /** 1 when a product's wishlist button shows it in the wishlist, else 0. */
    public int getWishlistState(View button, Context context) {
        return button != null && button.isSelected() ? 1 : 0;
    }

    public CharSequence formatLocation(String location) {
        return "Location: " + (location == null ? "" : location);
    }

    public String getSavedCoupon() {
        return savedCoupon;
    }

    public void setSavedCoupon(String code) {
        savedCoupon = code;
    }

    /** A promotion's button: the title shown, the value kept as its tag; a primary one in the main colour. */
    public Button createPromoButton(String title, String value, Context context, boolean primary) {
        Button button = new Button(context);
        button.setText(title);
        button.setTag(value);
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(ContextCompat.getColor(context, primary ? R.color.colorPrimary : R.color.colorAccent));
        return button;
    }

    public float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public void trackScreen(Context context, String screenName) {
        log("SCREEN", screenName);
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}

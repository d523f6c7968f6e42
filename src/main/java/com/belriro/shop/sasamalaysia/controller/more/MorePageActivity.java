/*
 * Builds the "more" menu screen and routes taps on its entries to other screens, external links or
 * the system notification settings. onCreate sets the layout and title, then initViews wires every
 * entry to this activity as its click listener. onClick picks an intent by the tapped view's id
 * and starts it. onResume syncs the notification switch with the system setting and, when an app
 * code is stored but the session token is empty and a network is available, starts a verify
 * request. That request reports back through onAuthCodeReceived or onAuthCancelled. Every view
 * lookup goes through an id-keyed cache that is created on first use.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.IntroSlider;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback;
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;

public final class MorePageActivity extends AppCompatActivity implements View.OnClickListener, AuthCallback {
    /**
     * Maps a view id to its View so that repeated lookups skip findViewById. A null lookup result
     * is stored as well, but get returns null for it, so that id is searched again on the next
     * call.
     */
    private HashMap viewCache;

    /**
     * Must run after setContentView, because the cached lookups read from the content layout. The
     * right toolbar button becomes a close button, and the left one is hidden and disabled.
     */
    private final void initViews() {
        int rightButtonId = R.id.toolbar_default_right_button;
        findCachedViewById(rightButtonId).setOnClickListener(this);
        ((ImageButton) findCachedViewById(rightButtonId)).setImageResource(R.drawable.icon_close);
        int leftButtonId = R.id.toolbar_default_left_button;
        ImageButton leftButton = (ImageButton) findCachedViewById(leftButtonId);
        leftButton.setVisibility(View.GONE);
        leftButton.setEnabled(false);
        findCachedViewById(R.id.about_us_cell).setOnClickListener(this);
        findCachedViewById(R.id.user_guide_cell).setOnClickListener(this);
        findCachedViewById(R.id.privacy_policy_cell).setOnClickListener(this);
        findCachedViewById(R.id.terms_and_condition_cell).setOnClickListener(this);
        findCachedViewById(R.id.order_and_payment_cell).setOnClickListener(this);
        findCachedViewById(R.id.shipping_and_delivery_cell).setOnClickListener(this);
        findCachedViewById(R.id.exchange_and_return_cell).setOnClickListener(this);
        findCachedViewById(R.id.sasa_website_cell).setOnClickListener(this);
        findCachedViewById(R.id.facebook_cell).setOnClickListener(this);
        findCachedViewById(R.id.instagram_cell).setOnClickListener(this);
        int contactUsId = R.id.contact_us_cell;
        findCachedViewById(contactUsId).setOnClickListener(this);
        // The contact cell still gets a listener but is hidden, so its branch in onClick only runs
        // if something makes it visible again.
        findCachedViewById(contactUsId).setVisibility(View.GONE);
        // The switch gets a click listener rather than a checked-change listener, so a tap opens
        // the system settings instead of changing a stored flag. onResume then re-reads the real
        // state.
        findCachedViewById(R.id.notification_cell_switch).setOnClickListener(this);
    }

    /**
     * The first call for an id searches the hierarchy and stores the result, and later calls
     * return the stored View. The int id is autoboxed to an Integer key.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onAuthCodeReceived(String code, String token) {
        // Reached when the verify request started in onResume succeeds. AppUtils saves the
        // returned code and token.
        AppUtils.instance.saveLogin(this, code, token);
    }

    @Override
    public void onAuthCancelled() {
        // Reached when the verify request fails or is cancelled, so the stored login is dropped
        // through AppUtils.
        AppUtils.instance.handleLogout(this);
    }

    @Override
    public void onClick(View view) {
        // Boxed so that a null view yields a null id, which matches no branch below and ends at
        // the early return.
        Integer viewId;
        if (view != null)
            viewId = Integer.valueOf(view.getId());
        else
            viewId = null;

        // Every branch except the close button builds one intent and shares the single
        // startActivity call at the end.
        if (viewId == null || viewId != R.id.toolbar_default_right_button) {
            Intent intent;

            if (viewId == null || viewId != R.id.about_us_cell) {
                // The slider is told it was opened from the menu through the "from_menu" extra.
                if (viewId != null && viewId == R.id.user_guide_cell) {
                    intent = new Intent(this, IntroSlider.class);
                    intent.putExtra("from_menu", true);
                } else if (viewId != null && viewId == R.id.privacy_policy_cell) {
                    // Each info entry opens the same activity and passes only a title and a URL
                    // read from string resources.
                    intent = new Intent(this, AboutUsPageActivity.class);
                    intent.putExtra("title", getString(R.string.privacy_policy));
                    intent.putExtra("url", getString(R.string.sasa_privacy_policy_url));
                } else if (viewId != null && viewId == R.id.terms_and_condition_cell) {
                    intent = new Intent(this, AboutUsPageActivity.class);
                    intent.putExtra("title", getString(R.string.terms_and_condition_label));
                    intent.putExtra("url", getString(R.string.sasa_tnc_url));
                } else if (viewId != null && viewId == R.id.order_and_payment_cell) {
                    intent = new Intent(this, AboutUsPageActivity.class);
                    intent.putExtra("title", getString(R.string.order_and_payment_label));
                    intent.putExtra("url", getString(R.string.sasa_order_and_payment_url));
                } else if (viewId != null && viewId == R.id.shipping_and_delivery_cell) {
                    intent = new Intent(this, AboutUsPageActivity.class);
                    intent.putExtra("title", getString(R.string.shipping_and_delivery_label));
                    intent.putExtra("url", getString(R.string.sasa_shipping_delivery_url));
                } else if (viewId != null && viewId == R.id.exchange_and_return_cell) {
                    intent = new Intent(this, AboutUsPageActivity.class);
                    intent.putExtra("title", getString(R.string.exchange_and_return_label));
                    intent.putExtra("url", getString(R.string.sasa_exchange_return_url));
                } else if (viewId != null && viewId == R.id.sasa_website_cell) {
                    // Website and social entries hand their URL to any app that handles a VIEW
                    // action.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.sasa_url)));
                } else if (viewId != null && viewId == R.id.facebook_cell) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.sasa_facebook)));
                } else if (viewId != null && viewId == R.id.instagram_cell) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.sasa_instagram)));
                } else if (viewId != null && viewId == R.id.contact_us_cell) {
                    intent = new Intent(this, ContactUsPageActivity.class);
                    intent.putExtra("url", getString(R.string.sasa_contact_us_url));
                } else if (viewId == null || viewId != R.id.notification_cell_switch) {
                    return;
                } else {
                    // Open the system notification settings of this app; the extras differ by API level
                    intent = new Intent();
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Above 25 the settings screen takes the package name under the platform extra
                    // key. For example, SDK 26 takes this branch, while SDK 23 falls to the next
                    // branch, which passes "app_package" and "app_uid".
                    if (sdkInt > Build.VERSION_CODES.N_MR1) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        Context baseContext = this.getBaseContext();
                        intent.putExtra("android.provider.extra.APP_PACKAGE", baseContext.getPackageName());
                    } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        Context baseContext = this.getBaseContext();
                        intent.putExtra("app_package", baseContext.getPackageName());
                        intent.putExtra("app_uid", baseContext.getApplicationInfo().uid);
                    }
                }
            } else {
                intent = new Intent(this, AboutUsPageActivity.class);
                intent.putExtra("title", getString(R.string.about_us));
                intent.putExtra("url", getString(R.string.sasa_about_us_url));
            }

            this.startActivity(intent);
        } else {
            // The close button leaves this screen the same way the back key does.
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_morepage);
        TextView titleView = (TextView) this.findCachedViewById(R.id.toolbar_default_title);
        titleView.setText(this.getResources().getString(R.string.title_more));
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils appUtils = AppUtils.instance;
        // Recorded on every resume, so returning from any screen opened here counts as another
        // view.
        appUtils.trackScreen(this, "MorePage");
        SwitchCompat notificationSwitch = (SwitchCompat) this.findCachedViewById(R.id.notification_cell_switch);
        // Re-read on every resume so that the switch shows the change after the user returns from
        // the system settings.
        notificationSwitch.setChecked(NotificationManagerCompat.from(this.getBaseContext()).areNotificationsEnabled());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored account without a current session gets verified again
        if (preferences.getString("app_code", null) != null && "".equals(UserSession.INSTANCE.getToken()) && appUtils.isNetworkAvailable(this)) {
            RequestEncoder requestEncoder = new RequestEncoder();
            // Both values come from default preferences. If no email is stored, string
            // concatenation yields the text "email=null".
            String encodedParams = requestEncoder.encode(CollectionsKt.arrayListOf(new String[]{"email=" + preferences.getString("email", null), "app_code=" + preferences.getString("app_code", null)}));
            // This activity is the callback, so the outcome arrives in onAuthCodeReceived or onAuthCancelled.
            VerifyRequestTask verifyRequestTask = new VerifyRequestTask(encodedParams, this);
            // The endpoint is the base URL plus whatever route name the shared settings map holds
            // under "verify".
            verifyRequestTask.execute(new String[]{"https://store.example/index.php?route=app/" + (String) AppConfig.settings.getRoutes().get("verify")});
        }
    }
}

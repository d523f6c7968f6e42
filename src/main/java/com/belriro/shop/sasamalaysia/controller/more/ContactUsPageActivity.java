/*
 * Shows the contact page, whose address comes from a string resource, in a WebView whose client
 * routes known links to native screens or a mail app. onCreate sets the layout and animation,
 * wires the toolbar, and sets the title from a resource. It then shows a non-cancelable progress
 * dialog that a DismissProgressTask closes one second later, and calls loadWebContent. handleUrl
 * returns true for each link it routes and false for the rest, which the WebView loads itself.
 * Back navigation, from the toolbar's left button or the system, plays the reverse animation and
 * finishes the activity.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController;
import com.belriro.shop.sasamalaysia.controller.loginregister.RegisterPageViewController;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

public final class ContactUsPageActivity extends AppCompatActivity implements View.OnClickListener {

    private HashMap viewCache;
    /**
     * Holds the resource address, then its entity-decoded form, which loadUrl receives.
     */
    private String url = "";

    /**
     * Runs once, from onCreate. The url comes from a string resource rather than the intent.
     */
    private final void loadWebContent() {
        url = getResources().getString(R.string.sasa_contact_us_url);
        final int webViewId = R.id.contactWebView;
        WebView contactWebView = (WebView) findCachedView(webViewId);
        WebSettings webSettings = contactWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        // Entities in the resource url are decoded, e.g. "&amp;" becomes "&".
        Spanned fromHtml = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(url);
        url = fromHtml.toString();
        // Installed before loadUrl, so the first page's links and errors already go through this
        // client.
        contactWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the About Us screen: a link handleUrl leaves (false) is loaded
                // by the WebView itself.
                final Uri uri = request != null ? request.getUrl() : null;
                return handleUrl(uri);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors are only logged; the progress dialog closes on its own timer whatever the
                // load does.
                Log.d("ERROR", String.valueOf(error));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never proceed past certificate errors
                if (handler != null) {
                    handler.cancel();
                }
            }

            // Opens native screens for known site links; returns whether the link was handled
            private final boolean handleUrl(Uri uri) {
                final String link = uri.toString();
                Intent intent;
                // The first substring match wins. Links in the first group open
                // AccountPageActivity when logged in, LoginPageViewController otherwise, and this
                // screen finishes.
                if (link.contains("retailer.example/about-us/")
                        || link.contains("shop.retailer.example/index.php?route=account/login")) {
                    if (AppUtils.instance.isLoggedIn(getApplicationContext())) {
                        intent = new Intent(getApplicationContext(), AccountPageActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), LoginPageViewController.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    // This test needs the trailing slash after "stores". A match finishes this
                    // screen and starts MainActivity with the "location" extra.
                    if (link.contains("retailer.example/stores/")) {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("location", "location");
                        startActivity(intent);
                        finish();
                    } else if (link.contains("mailto:")) {
                        try {
                            startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(uri.toString())));
                        } catch (ActivityNotFoundException e) {
                            // No mail app on the device: the link does nothing.
                        }
                        return true;
                    } else if (link.contains("shop.retailer.example/index.php?route=account/register")) {
                        if (AppUtils.instance.isLoggedIn(getApplicationContext())) {
                            intent = new Intent(getApplicationContext(), AccountPageActivity.class);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getApplicationContext(), RegisterPageViewController.class));
                        }
                        finish();
                    } else {
                        // Links that match no test are left to the WebView.
                        return false;
                    }
                }
                // Reached by the login, stores and register branches, each of which has already
                // started a screen and called finish.
                return true;
            }
        });
        contactWebView.loadUrl(url);
    }

    /**
     * Same toolbar wiring as the About Us screen: the left button goes back and the right button
     * is hidden and disabled.
     */
    private final void setupToolbar() {
        ((ImageButton) findCachedView(R.id.toolbar_default_left_button)).setOnClickListener(this);
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }


    /**
     * Caches each looked-up view by id. A stored null is treated as a miss, so an id that finds no
     * view is looked up on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        // finish is called after the transition is set.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar's left button triggers back; a null view or any other id is ignored.
        boolean isLeftButton = true;
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        int id = R.id.toolbar_default_left_button;
        if (viewId == null || viewId.intValue() != id) {
            isLeftButton = false;
        }
        if (isLeftButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_contact_us_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setupToolbar();
        TextView titleView = (TextView) findCachedView(R.id.toolbar_default_title);
        titleView.setText(getResources().getString(R.string.title_contact_us));
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only DismissProgressTask closes it.
        ProgressDialog dialog = AndroidDialogsKt.indeterminateProgressDialog(this, "Loading...", "", null);
        dialog.show();
        dialog.setCancelable(false);
        // The no-argument Handler posts to the looper of the calling thread, here the main thread
        // from onCreate. The task runs about 1000 ms later, whether or not the page has loaded.
        new Handler().postDelayed(new DismissProgressTask(dialog), 1000L);
        loadWebContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on the first start.
        AppUtils.instance.trackScreen(this, "ContactUsPageActivity");
    }
}

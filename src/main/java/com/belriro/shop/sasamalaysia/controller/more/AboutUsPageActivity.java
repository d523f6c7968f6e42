/*
 * Shows a web page whose title and address come from intent extras, inside a WebView whose client
 * catches each link the page opens. onCreate sets the layout and entry animation, wires the
 * toolbar, then calls loadWebContent. loadWebContent reads the extras, sets up the WebView,
 * decodes the address and installs the client before loading. The client's handleUrl matches the
 * link text against fixed substrings and, on a match, starts a native screen and usually finishes
 * this one. Leaving by the toolbar button or by the OK of the empty-url alert goes through
 * onBackPressed, so the exit animation plays.
 */
package com.belriro.shop.sasamalaysia.controller.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

import java.util.HashMap;

/**
 * Loads the About Us page into a WebView and routes known links to native screens.
 *
 * @see WebViewClient
 */
public final class AboutUsPageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled lazily by findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;
    /**
     * Address to load: it holds the raw extra until the entity-decoded form replaces it, and stays
     * "" when no url extra was passed.
     */
    private String url = "";

    /**
     * Runs once, from onCreate, so a return to the screen keeps the page where the user left it.
     */
    private final void loadWebContent() {
        final TextView titleView = (TextView) findCachedView(R.id.toolbar_default_title);
        titleView.setText(getIntent().getStringExtra("title"));
        final String stringExtra = getIntent().getStringExtra("url");
        // A missing extra counts as empty, so both null and "" show the error alert; setup still
        // continues below, and the alert's OK leaves the screen through OkDismissHandler.
        if ("".equals(stringExtra != null ? stringExtra : "")) {
            // Anko's alert takes a Kotlin function; invoke hands the builder to showErrorDialog,
            // which adds the OK button, and returns Unit.INSTANCE as the Kotlin function type
            // requires.
            AndroidDialogsKt.alert(this, getResources().getString(R.string.error_occurred_text), "", new Function1<AlertBuilder<? extends DialogInterface>, Unit>() {
                public final void showErrorDialog(AlertBuilder<? extends DialogInterface> builder) {
                    builder.positiveButton(android.R.string.ok, new OkDismissHandler());
                }

                @Override
                public Unit invoke(AlertBuilder<? extends DialogInterface> builder) {
                    showErrorDialog(builder);
                    return Unit.INSTANCE;
                }
            }).show();
        }
        // The extra is read again with null mapped to "", so url is never null when it reaches
        // Html.fromHtml and loadUrl.
        String urlExtra = getIntent().getStringExtra("url");
        if (urlExtra == null) {
            urlExtra = "";
        }
        url = urlExtra;
        WebView aboutusWebView = (WebView) findCachedView(R.id.aboutusWebView);
        final WebSettings webSettings = aboutusWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        // Decodes HTML entities in the url, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2". The flag is
        // the legacy mode; the one-argument form serves API levels below 24.
        final Spanned fromHtml = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(url, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(url);
        url = fromHtml.toString();
        // The client is set before loadUrl so that links and errors from the first page already
        // pass through it.
        aboutusWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The link is routed natively; a link handleUrl leaves (false) is loaded by the
                // WebView itself.
                final Uri uri = request != null ? request.getUrl() : null;
                return handleUrl(uri);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged at debug level; the screen stays open.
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
                // The checks run in this order and the first substring match wins: a link that
                // passes both the first host test and the stores test, such as a /stores path on
                // that host, goes to the account or login screen.
                if (link.contains("vip.retailer.example")
                        || link.contains("shop.retailer.example/index.php?route=account/login")) {
                    Intent intent;
                    // The login state picks the target: AccountPageActivity for a logged-in user,
                    // LoginPageViewController otherwise. This screen is finished in both cases.
                    if (AppUtils.instance.isLoggedIn(AboutUsPageActivity.this.getApplicationContext())) {
                        intent = new Intent(AboutUsPageActivity.this.getApplicationContext(), AccountPageActivity.class);
                    } else {
                        intent = new Intent(AboutUsPageActivity.this.getApplicationContext(), LoginPageViewController.class);
                    }
                    AboutUsPageActivity.this.startActivity(intent);
                    AboutUsPageActivity.this.finish();
                    return true;
                } else if (link.contains("retailer.example/stores")) {
                    AboutUsPageActivity.this.finish();
                    final Intent storesIntent = new Intent(AboutUsPageActivity.this.getApplicationContext(), MainActivity.class);
                    storesIntent.putExtra("location", "location");
                    AboutUsPageActivity.this.startActivity(storesIntent);
                    return true;
                } else if (link.contains("shop.retailer.example/index.php?route=account/register")) {
                    Intent nextIntent;
                    if (AppUtils.instance.isLoggedIn(AboutUsPageActivity.this.getApplicationContext())) {
                        nextIntent = new Intent(AboutUsPageActivity.this.getApplicationContext(), AccountPageActivity.class);
                        AboutUsPageActivity.this.startActivity(nextIntent);
                    } else {
                        nextIntent = new Intent(AboutUsPageActivity.this.getApplicationContext(), RegisterPageViewController.class);
                        AboutUsPageActivity.this.startActivity(nextIntent);
                    }
                    AboutUsPageActivity.this.finish();
                    return true;
                } else if (!link.contains("retailer.example/qrscan")) {
                    if (!link.contains("retailer.example/contact-us/")) {
                        return false;
                    }
                    final Intent contactIntent = new Intent(AboutUsPageActivity.this.getApplicationContext(), MainActivity.class);
                    contactIntent.putExtra("contactus", "contactus");
                    AboutUsPageActivity.this.startActivity(contactIntent);
                    return true;
                } else {
                    // QR links finish this screen and start MainActivity with a "qrscan" extra.
                    AboutUsPageActivity.this.finish();
                    final Intent qrscanIntent = new Intent(AboutUsPageActivity.this.getApplicationContext(), MainActivity.class);
                    qrscanIntent.putExtra("qrscan", "qrscan");
                    AboutUsPageActivity.this.startActivity(qrscanIntent);
                    return true;
                }
            }
        });
        aboutusWebView.loadUrl(url);
    }

    /**
     * Only the left button gets this activity as its listener; the right button is hidden and
     * disabled, so onClick never sees it.
     */
    private final void setupToolbar() {
        ((ImageButton) findCachedView(R.id.toolbar_default_left_button)).setOnClickListener(this);
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    /**
     * The view is looked up once per id and reused on later calls. A null result is stored too,
     * but get then returns null, so that id is looked up again on every call.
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
        // Set after super.onBackPressed, the reverse pair of the entry animation set in onCreate.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View view) {
        // Only a click on the toolbar's left button goes back; a null view or any other id is
        // ignored.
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
        setContentView((int) R.layout.activity_about_us_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // The toolbar is wired before loadWebContent, and both use findCachedView on the layout
        // set just above.
        setupToolbar();
        loadWebContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the foreground is tracked again.
        AppUtils.instance.trackScreen(this, "AboutUsPage");
    }

    /**
     * An inner class, so it can reach the activity's onBackPressed; it is the Function1 that
     * Anko's positiveButton calls when OK is tapped.
     */
    final class OkDismissHandler implements Function1<DialogInterface, Unit> {

        public final void onOkClicked(DialogInterface dialog) {
            onBackPressed();
        }

        @Override
        public Unit invoke(DialogInterface dialog) {
            onOkClicked(dialog);
            return Unit.INSTANCE;
        }
    }
}

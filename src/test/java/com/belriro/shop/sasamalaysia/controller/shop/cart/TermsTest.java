/*
 * Checks that the terms screen shows its "title" extra in the toolbar and loads its "url" extra in
 * the WebView.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TermsTest extends AppTestCase {
    @Test
    public void showsThePageOfTheUrlUnderTheTitle() {
        CartTermsActivity terms = start(CartTermsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartTermsActivity.class)
                .putExtra("url", "https://shop.example/terms").putExtra("title", "Terms & Conditions"));
        assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.toolbar_default_title)).getText().toString());
        // The shadow WebView's last loaded address shows the url extra was loaded unchanged.
        assertEquals("https://shop.example/terms", shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadedUrl());
    }
}

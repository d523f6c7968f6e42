/*
 * Robolectric tests of the promotion page, which lists a promotion's or a brand's products in a
 * paged grid. The page is opened through AppUtils' helpers from a plain caller Activity, and the
 * intent they start is replayed into it. The tests cover cart and wishlist buttons and taps on
 * cells, the end of paging when a page comes back empty, a brand listing, and the missing-id
 * alert. The paging test holds the test server's store monitor so it can control when the server
 * answers; the 1600dp-tall screen gives the grid room for the cells the tests fetch.
 */
package com.belriro.shop.sasamalaysia.controller.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.function.BiConsumer;

@Config(qualifiers = "h1600dp")
public class PromotionTest extends AppTestCase {
    /** Opens the page the way the app's helper does (a promotion's or a brand's). */
    private static PromotionPageActivity open(BiConsumer<AppUtils, Activity> opener) {
        // A bare Activity is used only to capture the intent the helper starts.
        Activity caller = start(Activity.class);
        opener.accept(AppUtils.instance, caller);
        return start(PromotionPageActivity.class, nextScreen(caller));
    }

    @Test
    public void listsAPromotionsProductsPageByPageAddsToCartAndTogglesTheWishlist() throws Exception {
        logIn();
        PromotionPageActivity page = open((utils, caller) -> utils.openPromotion(caller, "1", "Year End Sale"));
        RecyclerView grid = page.findViewById(R.id.shopPromotionRecyclerView);
        // The sale has three products; waiting for the third cell ensures it is bound, not just
        // counted.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && cell(grid, 2) != null);
        assertEquals("Year End Sale", ((TextView) page.findViewById(R.id.toolbar_default_title)).getText().toString());
        View parfum = cell(grid, 2);
        assertEquals("Amber Oud Eau de Parfum", ((TextView) parfum.findViewById(R.id.cardName)).getText().toString());
        assertEquals("RM 219.00", ((TextView) parfum.findViewById(R.id.cardSpecial)).getText().toString());

        // The cart button of the product at position 2 adds it directly and confirms with an
        // alert.
        parfum.findViewById(R.id.cardCartButton).performClick();
        assertEquals("Added to your cart.", alertMessage());
        // The cart button at position 1 opens that product's page, id 103, instead of adding it.
        cell(grid, 1).findViewById(R.id.cardCartButton).performClick();
        assertEquals("103", nextScreen(page).getStringExtra("productID"));

        parfum.findViewById(R.id.cardWishlistButton).performClick();
        // The member's wishlist grows from two to three and the button turns selected; a second
        // tap brings the count back to two.
        waitFor(() -> member().optJSONArray("wishlist").length() == 3 && cell(grid, 2).findViewById(R.id.cardWishlistButton).isSelected());
        cell(grid, 2).findViewById(R.id.cardWishlistButton).performClick();
        waitFor(() -> member().optJSONArray("wishlist").length() == 2);

        // Tapping the cell itself opens its product page, id 105.
        cell(grid, 2).performClick();
        assertEquals("105", nextScreen(page).getStringExtra("productID"));
    }

    @Test
    public void stopsPagingWhenAPageComesBackEmpty() throws Exception {
        PromotionPageActivity page;
        // While this thread holds the store's monitor, the server cannot answer until the monitor
        // is released in serverAnswers.
        synchronized (server.store) {
            page = open((utils, caller) -> utils.openPromotion(caller, "1", "Year End Sale"));
            RecyclerView grid = page.findViewById(R.id.shopPromotionRecyclerView);
            // The server, held here, answers while the test waits on it: the first page, until the second is asked for.
            waitFor(() -> grid.getAdapter().getItemCount() == 2 && page.loader.isShowing() || serverAnswers());
            // Meanwhile two of the sale's three products leave it, so the second page is empty.
            for (String id : new String[]{"101", "103"}) {
                server.store.find("products", "product_id", id).put("promotion_ids", new JSONArray());
            }
        }
        // Leaving the synchronized block lets the server answer the second request with an empty
        // page, which hides the loader.
        waitFor(() -> !page.loader.isShowing());
        // No further page is asked for: one would keep the loader up while the server is held.
        synchronized (server.store) {
            waitFor(() -> true);
            assertFalse(page.loader.isShowing());
        }
    }

    /**
     * Object.wait on the store releases its monitor for up to 10 ms so the server can take it and
     * answer; the caller must already hold that monitor. It always returns false so the waitFor
     * condition does not succeed early, and an interrupt fails the test.
     */
    private boolean serverAnswers() {
        try {
            server.store.wait(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    @Test
    public void listsABrandsProductsAndSaysWhenThereIsNoId() {
        // Brand id 2 lists two products, and the brand name becomes the toolbar title.
        PromotionPageActivity brand = open((utils, caller) -> utils.openBrandPage(caller, "2", "Hanami"));
        RecyclerView grid = brand.findViewById(R.id.shopPromotionRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Hanami", ((TextView) brand.findViewById(R.id.toolbar_default_title)).getText().toString());

        // Started with no id extra, the page shows the not-found alert and closes once OK is
        // clicked.
        PromotionPageActivity none = start(PromotionPageActivity.class);
        assertEquals("This promotion could not be found.", alertMessage());
        clickOk();
        waitFor(none::isFinishing);
    }
}

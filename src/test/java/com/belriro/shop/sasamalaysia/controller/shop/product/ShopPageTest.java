/*
 * Exercises the shop screens: the category and brand tabs, the search bar and cart button, the
 * barcode scanner, the live search page, and deep links that wait for a saved login. Each test
 * starts a screen, acts on its views and reads the following screen's Intent through nextScreen.
 * productList joins a product list Intent's four extras into one string such as
 * "20//Skincare/null", where an extra that is absent reads null and an empty one leaves nothing
 * between the slashes.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.controller.shop.cart.CartPageActivity;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;


public class ShopPageTest extends AppTestCase {
    /** The list a tab shows once it has loaded the given number of rows. */
    private static ListView tab(ShopFragment shop, int container, int rows) {
        // The one-element array lets the lambda keep the list it finds so the method can return it
        // after waitFor. Each poll looks the child up again, so a list added after an earlier poll
        // is still found.
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = (ListView) ((ViewGroup) shop.findViewById(container)).getChildAt(0)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows);
        return list[0];
    }

    /** The product list a screen opened: its category, brand, title and search. */
    private static String productList(Intent intent) {
        assertEquals(ShopProductsPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("categoryID") + "/" + intent.getStringExtra("manufacturerID") + "/"
                + intent.getStringExtra("title") + "/" + intent.getStringExtra("search");
    }

    @Test
    public void theShopEntryBrowsesCategoriesAndBrandsSearchesAndOpensTheCart() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.shopEntry).performClick();
        ShopFragment shop = start(ShopFragment.class, nextScreen(main));
        ListView categories = tab(shop, R.id.shop1, 2);
        assertEquals("Fragrance", categories.getAdapter().getItem(1));
        categories.performItemClick(null, 0, 0);
        // Row 0 opens category 20 titled Skincare, with an empty brand and no search extra.
        assertEquals("20//Skincare/null", productList(nextScreen(shop)));

        ((TabHost) shop.findViewById(R.id.shopTabHost)).setCurrentTab(1);
        ListView brands = tab(shop, R.id.shop2, 3);
        assertNull(shop.getSupportFragmentManager().findFragmentById(R.id.shop1));
        brands.performItemClick(null, 1, 1);
        // Position 1 of the brand list opens manufacturer 2 titled Hanami, and the category is
        // sent as 0 rather than left out.
        assertEquals("0/2/Hanami/null", productList(nextScreen(shop)));

        EditText searchBar = shop.findViewById(R.id.searchBar);
        searchBar.setText("cream");
        // Firing the search action directly does what the keyboard's search key would. The list
        // gets category 0, no title and the typed text, and the bar is then emptied.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("0//null/cream", productList(nextScreen(shop)));
        assertEquals("", searchBar.getText().toString());

        shop.findViewById(R.id.toolbar_default_right_button).performClick();
        assertEquals(CartPageActivity.class.getName(), nextScreen(shop).getComponent().getClassName());
    }

    @Test
    public void theCameraStopsWhileAwayAndAScannedBarcodeOpensItsProduct() throws Exception {
        ShopFragment shop = start(ShopFragment.class);
        shop.findViewById(R.id.scanButton).performClick();
        ShopProductScanActivity scanner = startScannerAwayAndBack(ShopProductScanActivity.class, nextScreen(shop), R.id.scanContainer);
        showToCamera(scanner(scanner, R.id.scanContainer), "9556001000105", BarcodeFormat.CODE_128);
        Intent found = nextScreen(scanner);
        // A scanned code reaches the product list as a search in category 0 with no brand or
        // title, and the scan screen finishes itself.
        assertEquals("0//null/9556001000105", productList(found));
        assertTrue(scanner.isFinishing());
        ShopProductsPageActivity list = start(ShopProductsPageActivity.class, found);
        // Starting that list with the scan's Intent leads on to product 105's page without any
        // tap.
        assertEquals("105", nextScreen(list).getStringExtra("productID"));
    }

    @Test
    public void typingSearchesAndAResultOpensItsProduct() {
        ShopSearchActivityPage page = start(ShopSearchActivityPage.class);
        SearchView query = page.findViewById(R.id.searchView);
        RecyclerView results = page.findViewById(R.id.SearchRecyclerView);
        query.setQuery("cream", false);
        // With submit false, setQuery searches as the user types. The wait lasts until exactly one
        // result row is laid out.
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("Daily Moisture Cream", ((TextView) results.getChildAt(0)).getText().toString());
        results.getChildAt(0).performClick();
        assertEquals("103", nextScreen(page).getStringExtra("productID"));

        query.setQuery("no such thing", false);
        // A query with no match shows the empty-search text.
        waitFor(() -> page.findViewById(R.id.emptySearchText).getVisibility() == View.VISIBLE);
    }

    /** A link's target waits for the saved login's check; a login the server refuses is forgotten and the target still opens. */
    @Test
    public void aLinksTargetOpensAfterTheSavedLoginIsChecked() throws Exception {
        logIn();
        // With the token cleared only the saved login remains, so the link must wait for it to be
        // checked; the later assertion shows that a new token was issued.
        UserSession.INSTANCE.setToken("");
        Activity inbox = start(Activity.class);
        // The link's productID makes the shop screen go straight on to that product's page.
        AppUtils.instance.handleDeepLink(inbox, Uri.parse("sasamy://shop?productID=105"), inbox);
        ShopFragment shop = start(ShopFragment.class, nextScreen(inbox));
        Intent product = nextScreen(shop);
        assertEquals(ShopProductDetailPageActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("105", product.getStringExtra("productID"));
        assertFalse(UserSession.INSTANCE.getToken().isEmpty());

        UserSession.INSTANCE.setToken("");
        // The server refuses this saved code. It is then removed from preferences, the shop screen
        // finishes and starts again, and the link's brand still opens with category 0.
        savePreference("app_code", "stale-code");
        AppUtils.instance.handleDeepLink(inbox, Uri.parse("sasamy://shop?manufacturerID=3"), inbox);
        shop = start(ShopFragment.class, nextScreen(inbox));
        ShopFragment reloaded = start(ShopFragment.class, nextScreen(shop));
        assertTrue(shop.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(shop).getString("app_code", null));
        assertEquals("0/3/null/null", productList(nextScreen(reloaded)));
    }
}

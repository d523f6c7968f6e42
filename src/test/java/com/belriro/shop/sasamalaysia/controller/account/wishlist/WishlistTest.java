/*
 * Checks the wishlist screen, with and without saved products, against the member data on the test
 * server. With two saved products, adding the unavailable one to the cart shows an alert, while
 * the cleanser reaches the cart. Tapping the cleanser's cell opens its product page, and deleting
 * it leaves one product. With an empty wishlist the screen shows an empty label and a New Arrivals
 * section of two cards. The cards' cart and wishlist buttons act on the member; adding one to the
 * wishlist brings back the grid with that single product.
 */
package com.belriro.shop.sasamalaysia.controller.account.wishlist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The h1600dp qualifier gives a tall screen, so every cell the tests look up by position gets laid
 * out.
 */
@Config(qualifiers = "h1600dp")
public class WishlistTest extends AppTestCase {
    @Test
    public void listsTheWishlistAddsToCartRemovesAndOpensAProduct() throws Exception {
        logIn();
        AccountWishListPageActivity page = start(AccountWishListPageActivity.class);
        RecyclerView grid = page.findViewById(R.id.wishlistRecycleView);
        // Waiting for cell 1 means both products are bound before either is read.
        waitFor(() -> cell(grid, 1) != null);
        View cleanser = cell(grid, 0);
        assertEquals("Gentle Foam Cleanser", ((TextView) cleanser.findViewById(R.id.wishlistProductLabel)).getText().toString());
        assertEquals("RM 39.90", ((TextView) cleanser.findViewById(R.id.wishlistDiscountLabel)).getText().toString());

        cell(grid, 1).findViewById(R.id.wishlistCartButton).performClick();
        assertEquals("This product is not available at the moment.", alertMessage());
        cleanser.findViewById(R.id.wishlistCartButton).performClick();
        assertEquals("Added to your cart.", alertMessage());
        // The cart holds only product 101, with no options and the quantity stored as the string
        // "1". The tap on the unavailable product in cell 1 added nothing.
        assertEquals("[{\"product_id\":\"101\",\"option\":{},\"quantity\":\"1\"}]", member().getJSONArray("cart").toString());

        cleanser.performClick();
        Intent product = nextScreen(page);
        assertEquals(ShopProductDetailPageActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productID"));

        cleanser.findViewById(R.id.wishlistDeleteButton).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // Product 104 remains after 101 is deleted, matching the single cell left.
        assertEquals("[\"104\"]", member().getJSONArray("wishlist").toString());
    }

    @Test
    public void anEmptyWishlistOffersTheNewestProducts() throws Exception {
        logIn();
        member().put("wishlist", new JSONArray());
        AccountWishListPageActivity page = start(AccountWishListPageActivity.class);
        RecyclerView empty = page.findViewById(R.id.wishlistEmptyRecycleView);
        // The inner list must hold both cards before getChildAt(0) and getChildAt(1) below can
        // return them.
        waitFor(() -> cell(empty, 1) != null && ((RecyclerView) cell(empty, 1).findViewById(R.id.sectionRecyclerView)).getChildCount() == 2);
        assertEquals("Your wishlist is empty.", ((TextView) cell(empty, 0)).getText().toString());
        assertEquals("New Arrivals", ((TextView) cell(empty, 1).findViewById(R.id.sectionTitleLabel)).getText().toString());
        RecyclerView newest = cell(empty, 1).findViewById(R.id.sectionRecyclerView);

        newest.getChildAt(1).findViewById(R.id.cardCartButton).performClick();
        assertEquals("Added to your cart.", alertMessage());

        newest.getChildAt(0).findViewById(R.id.cardWishlistButton).performClick();
        RecyclerView grid = page.findViewById(R.id.wishlistRecycleView);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 1);
        // The first New Arrivals card is product 105, now the only wishlist entry.
        assertEquals("[\"105\"]", member().getJSONArray("wishlist").toString());
    }
}

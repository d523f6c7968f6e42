/*
 * Exercises the product list screen. open starts it for a category or a search and waits until the
 * expected number of rows is counted and the last one is laid out; name then reads a card's title.
 * One test checks a category with its row of featured subcategories, the wishlist and cart
 * buttons, and a subcategory tap. The other applies the filter screen and checks the narrowed,
 * sorted list.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 1600dp-tall screen keeps all the rows laid out, so cell can reach the last one.
 */
@Config(qualifiers = "h1600dp")
public class ProductListTest extends AppTestCase {
    private ShopProductsPageActivity page;
    private RecyclerView grid;

    /** Opens a category's list as the shop page's tab does, or a search's (category "0"). */
    private void open(String categoryId, String search, int rows) {
        page = start(ShopProductsPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopProductsPageActivity.class)
                .putExtra("categoryID", categoryId).putExtra("manufacturerID", "").putExtra("search", search));
        grid = page.findViewById(R.id.shopProductRecycleListView);
        // The count alone is not enough: the last cell must also be built before callers read it.
        waitFor(() -> grid.getAdapter().getItemCount() == rows && cell(grid, rows - 1) != null);
    }

    private String name(int position) {
        return text(cell(grid, position), R.id.cardName);
    }

    @Test
    public void listsACategoryUnderItsFeaturedSubcategoriesPageByPage() throws Exception {
        logIn();
        // Four rows hold three products, because row 0 carries the featured subcategories and the
        // products sit at rows 1 to 3.
        open("20", null, 4);
        assertEquals("3 items found", ((TextView) page.findViewById(R.id.productTotalLabel)).getText().toString());
        assertEquals("Daily Moisture Cream", name(3));
        RecyclerView featured = cell(grid, 0).findViewById(R.id.recycleViewRecycle);
        waitFor(() -> featured.getChildCount() == 1);
        assertEquals("Cleansers", ((TextView) featured.getChildAt(0)).getText().toString());

        cell(grid, 3).findViewById(R.id.cardWishlistButton).performClick();
        waitFor(() -> cell(grid, 3).findViewById(R.id.cardWishlistButton).isSelected());
        assertFalse(cell(grid, 2).findViewById(R.id.cardWishlistButton).isSelected());
        // The wishlist held 101 and 104; the heart on row 3 appends 103, and row 2's heart stays
        // unselected.
        assertEquals("[\"101\",\"104\",\"103\"]", member().getJSONArray("wishlist").toString());

        cell(grid, 2).findViewById(R.id.cardCartButton).performClick();
        assertEquals("Added to your cart.", alertMessage());
        featured.getChildAt(0).performClick();
        // The featured Cleansers entry opens the list again for category 21.
        assertEquals("21", nextScreen(page).getStringExtra("categoryID"));
    }

    @Test
    public void theFilterPageNarrowsAndSortsTheList() {
        // Category "0" with an empty search opens the search list, which shows 5 rows before
        // filtering.
        open("0", "", 5);
        page.findViewById(R.id.filterButton).performClick();
        Intent request = nextScreen(page);
        ShopFilterPageActivity filter = start(ShopFilterPageActivity.class, request);
        Spinner promotions = filter.findViewById(R.id.filterPromotionSpinner);
        waitFor(() -> promotions.getAdapter() != null);
        promotions.setSelection(1);
        ((Spinner) filter.findViewById(R.id.filterSortSpinner)).setSelection(4);
        ((EditText) filter.findViewById(R.id.filterPriceStart)).setText("40");
        ((CheckBox) filter.findViewById(R.id.filterInStockCheckBox)).setChecked(true);
        filter.findViewById(R.id.filterApplyButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The filter's choices reach the list without any result data, and the list reloads to 2
        // products in the chosen order.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && cell(grid, 1) != null);
        assertEquals("Amber Oud Eau de Parfum", name(0));
        assertEquals("Daily Moisture Cream", name(1));
    }
}

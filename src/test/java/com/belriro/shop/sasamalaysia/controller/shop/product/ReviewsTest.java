/*
 * Opens the reviews screen for product 101 with reviewing allowed and checks that the first page
 * holds five reviews under a toolbar title counting six. It reads the top row's author, date and
 * text, loads the remaining review, and taps the toolbar's right button to open the review form.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReviewsTest extends AppTestCase {
    @Test
    public void listsReviewsPageByPageAndOpensTheReviewForm() {
        ShopProductDetailReviewsPageActivity page = start(ShopProductDetailReviewsPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopProductDetailReviewsPageActivity.class)
                        .putExtra("productID", "101").putExtra("allowReview", "1"));
        RecyclerView list = page.findViewById(R.id.reviewsRecycleView);
        // Both parts are needed: five adapter items, and at least one child laid out so that
        // getChildAt(0) below is not null.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        assertEquals("6 Reviews", ((TextView) page.findViewById(R.id.toolbar_default_title)).getText().toString());
        View newest = list.getChildAt(0);
        assertEquals("Siti", ((TextView) newest.findViewById(R.id.reviewAuthor)).getText().toString());
        assertEquals("2026-12-05", ((TextView) newest.findViewById(R.id.reviewDate)).getText().toString());
        assertEquals("Bought it twice already.", ((TextView) newest.findViewById(R.id.reviewText)).getText().toString());

        // Scrolling to the last loaded row makes the screen fetch its next page, which here adds
        // the sixth review and matches the toolbar's count.
        list.scrollToPosition(4);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        page.findViewById(R.id.toolbar_default_right_button).performClick();
        Intent form = nextScreen(page);
        assertEquals(ShopProductDetailReviewAddActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("101", form.getStringExtra("productID"));
    }
}

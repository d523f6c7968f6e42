/*
 * Exercises the product detail screen. open starts it for a product id and waits until row 7
 * exists; row, tap and opened then read list rows and the screen each tap starts. The tests cover
 * option choice, stock and cart rules, the links to the image, promotion, brand, reviews and cart,
 * and the review form and wishlist for a product without reviews. open sets the page field that
 * the other helpers read, so it must run first in each test.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController;
import com.belriro.shop.sasamalaysia.controller.promotion.PromotionPageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.cart.CartPageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 3000dp-tall screen keeps every row down to row 7 laid out at once, which open and the later
 * row lookups rely on.
 */
@Config(qualifiers = "h3000dp")
public class ProductDetailTest extends AppTestCase {
    private ShopProductDetailPageActivity page;

    private View open(String productId) {
        page = start(ShopProductDetailPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopProductDetailPageActivity.class).putExtra("productID", productId));
        // Row 7 being built is taken as the sign that the whole screen has loaded.
        waitFor(() -> row(7) != null);
        return page.getWindow().getDecorView();
    }

    private View row(int position) {
        return cell(page.findViewById(R.id.productDetailRecycleViewListView), position);
    }

    private Intent tap(View view) {
        view.performClick();
        return nextScreen(page);
    }

    private String opened(View tapped) {
        return tap(tapped).getComponent().getClassName();
    }

    @Test
    public void showsTheProductWithItsOptionsAndAddsTheChosenOnesToTheCart() throws Exception {
        logIn();
        // A special price on product 103 is what later shows as the discount label, RM 79.00.
        server.store.find("products", "product_id", "103").put("special", "79.00");
        View screen = open("103");
        assertEquals("Daily Moisture Cream", text(screen, R.id.productDetailProductNameLabel));
        assertEquals("Lumiere", text(screen, R.id.productDetailBrandLabel));
        assertEquals("In Stock", text(screen, R.id.productDetailAvailabilityStatusLabel));
        assertEquals("RM 89.00", text(screen, R.id.productDetailPriceLabel));
        assertEquals("Size:", text(screen, R.id.productOptionNameLabel));
        RecyclerView values = screen.findViewById(R.id.productOptionsRecycleViewListView);
        waitFor(() -> values.getChildCount() == 2);

        // The second size costs 129.00 and is out of stock, so the cart button is refused with an
        // alert.
        values.getChildAt(1).performClick();
        waitFor(() -> text(screen, R.id.productDetailPriceLabel).equals("RM 129.00"));
        assertEquals("Out of Stock", text(screen, R.id.productDetailAvailabilityStatusLabel));
        screen.findViewById(R.id.productDetailCartButton).performClick();
        assertEquals("This product is not available at the moment.", alertMessage());

        values.getChildAt(0).performClick();
        waitFor(() -> text(screen, R.id.productDetailAvailabilityStatusLabel).equals("In Stock"));
        // Plus raises the quantity to 2, and the stored cart line carries option 7 set to 71, the
        // first size.
        screen.findViewById(R.id.productDetailPlusButton).performClick();
        screen.findViewById(R.id.productDetailCartButton).performClick();
        assertEquals("Added to your cart.", alertMessage());
        assertEquals("[{\"product_id\":\"103\",\"option\":{\"7\":\"71\"},\"quantity\":\"2\"}]", member().getJSONArray("cart").toString());

        // Tapping the chosen size again and then pressing the cart button leaves the option label
        // asking for a choice.
        values.getChildAt(0).performClick();
        screen.findViewById(R.id.productDetailCartButton).performClick();
        waitFor(() -> text(screen, R.id.productOptionNameValue).equals("Please select the options"));
        assertEquals("RM 79.00", text(screen, R.id.productDetailDiscountLabel));
        assertEquals("Recently Viewed", text(row(7), R.id.sectionTitleLabel));
        assertEquals(2, ((RecyclerView) row(7).findViewById(R.id.sectionRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void opensItsImagePromotionBrandReviewsAndTheCart() {
        View screen = open("101");
        // The first child of row 0 is the product image, which opens the full-image screen.
        assertEquals(ShopProductDetailImagePageActivity.class.getName(), opened(((ViewGroup) row(0)).getChildAt(0)));
        Intent promotion = tap(((LinearLayout) screen.findViewById(R.id.promotionViewDetail)).getChildAt(0));
        assertEquals(PromotionPageActivity.class.getName(), promotion.getComponent().getClassName());
        // The promotion's id and name travel as extras to the promotion screen.
        assertEquals("1", promotion.getStringExtra("PROMOTION_ID"));
        assertEquals("Year End Sale", promotion.getStringExtra("PROMOTION_NAME"));
        assertEquals("Lumiere", tap(screen.findViewById(R.id.productDetailBrandLabel)).getStringExtra("MANUFACTURER_NAME"));
        assertEquals(ShopProductDetailReviewsPageActivity.class.getName(), opened(screen.findViewById(R.id.reviewButton)));
        assertEquals(CartPageActivity.class.getName(), opened(screen.findViewById(R.id.shopProductDetailCartButton)));
        assertEquals("Related Products", text(row(6), R.id.sectionTitleLabel));
        // Row 6 lists related products; its first card opens another detail screen with productID
        // 102.
        assertEquals("102", tap(((RecyclerView) row(6).findViewById(R.id.sectionRecyclerView)).getChildAt(0)).getStringExtra("productID"));
    }

    @Test
    public void aProductWithoutReviewsOffersTheFormAndItsWishlistAsksAGuestToLogIn() throws Exception {
        open("102");
        // Product 102 has no reviews, so row 5's button opens the review form; for a guest, the
        // wishlist heart opens the login screen instead.
        assertEquals(ShopProductDetailReviewAddActivity.class.getName(), opened(row(5).findViewById(R.id.selectButton)));
        assertEquals(LoginPageViewController.class.getName(), opened(row(3).findViewById(R.id.productDetailWishlistButton)));
        logIn();
        // The screen is opened again after logging in so that it carries the member's session.
        View screen = open("102");
        View heart = screen.findViewById(R.id.productDetailWishlistButton);
        heart.performClick();
        assertEquals("Added to your wishlist.", alertMessage());
        // The member's wishlist goes from 2 entries to 3 and back to 2 as the heart adds and then
        // removes product 102.
        waitFor(() -> member().optJSONArray("wishlist").length() == 3);
        heart.performClick();
        assertEquals("Removed from your wishlist.", alertMessage());
        waitFor(() -> member().optJSONArray("wishlist").length() == 2);
    }
}

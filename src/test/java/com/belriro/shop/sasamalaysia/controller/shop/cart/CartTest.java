/*
 * Robolectric tests of the cart flow. The open helper logs in, writes the cart straight into the
 * member record and waits for the page to settle; row, totals and text read the RecyclerView's
 * cells, and the footer is always the last item. The tests cover line display and totals, quantity
 * changes and removal, promotion badges, the terms gate before the payment address page, vouchers
 * and coupons, referral codes and store credit, and the empty-cart and out-of-stock cases. The
 * payment address page is covered too. The saved coupon and the CartStore amount live in
 * singletons, so they are reset before each test.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.controller.promotion.PromotionPageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductDetailPageActivity;
import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A 2000dp-tall screen keeps the product, coupon, total and footer rows laid out together.
 */
@Config(qualifiers = "h2000dp")
public class CartTest extends AppTestCase {
    @Before
    public void forgetCodes() {
        // These singletons keep their values from one test to the next, so they are cleared before
        // each one.
        AppUtils.instance.setSavedCoupon("");
        CartStore.instance.setAmount(0);
    }

    /** Logs in with this cart and opens the cart page, as AppUtils.openCart does, until its loads are done. */
    private CartPageActivity open(String cart) throws Exception {
        logIn();
        member().put("cart", new JSONArray(cart));
        CartPageActivity page = start(CartPageActivity.class);
        // The page counts as settled once the loader is gone and either the empty label is showing
        // or the coupon row's redeem button is visible. findViewById returns null until that row
        // is bound, hence the null check.
        waitFor(() -> !page.getLoader().isShowing() && (page.findViewById(R.id.emptyCart).getVisibility() == View.VISIBLE
                || page.findViewById(R.id.redeemButton) != null && page.findViewById(R.id.redeemButton).getVisibility() == View.VISIBLE));
        return page;
    }

    private static View row(CartPageActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.cartRecycleView);
        // Waits until the cell at this position has a bound view.
        waitFor(() -> cell(list, position) != null);
        return cell(list, position);
    }

    /** The total rows as shown, after the product rows and the coupon row. */
    private static String totals(CartPageActivity page, int products) {
        StringBuilder totals = new StringBuilder();
        RecyclerView list = page.findViewById(R.id.cartRecycleView);
        // Starts after the product rows and the coupon row (index products) and stops before the
        // footer (the last item). For example, with 2 products, a coupon row, Sub-Total, Total and
        // the footer, there are 6 items, so i runs over 3 and 4.
        for (int i = products + 1; i < list.getAdapter().getItemCount() - 1; i++) {
            totals.append(totals.length() == 0 ? "" : ", ").append(text(row(page, i), R.id.totalTitle, R.id.totalValue));
        }
        return totals.toString();
    }

    @Test
    public void showsTheLinesChangesQuantitiesAndProceedsToThePaymentAddressPage() throws Exception {
        // org.json reads this lenient JSON with unquoted keys and single quotes.
        CartPageActivity page = open("[{product_id: '101', quantity: '2', option: {}}, {product_id: '103', quantity: '1', option: {'7': '71'}}]");
        View cleanser = row(page, 0);
        // 2 × RM 39.90 = RM 79.80; the text helper joins the views' texts with single spaces.
        assertEquals("Gentle Foam Cleanser RM 49.90 RM 39.90 RM 79.80 2", text(cleanser, R.id.cartProductName,
                R.id.cartOriginalPrice, R.id.cartDiscountPrice, R.id.cartPrice, R.id.cartQty));
        assertEquals("Size: 50 ml RM 89.00", text(row(page, 1), R.id.cartOption, R.id.cartPrice));
        // RM 79.80 + RM 89.00 = RM 168.80, with no discounts.
        assertEquals("Sub-Total RM 168.80, Total RM 168.80", totals(page, 2));
        ViewGroup promotions = cleanser.findViewById(R.id.cartPromotionView);
        // Each promotion badge on a line opens the promotion page with that promotion's id and
        // name.
        promotions.getChildAt(0).performClick();
        Intent promotion = nextScreen(page);
        assertEquals(PromotionPageActivity.class.getName() + " 1 Year End Sale", promotion.getComponent().getClassName() + " "
                + promotion.getStringExtra("PROMOTION_ID") + " " + promotion.getStringExtra("PROMOTION_NAME"));
        promotions.getChildAt(1).performClick();
        Intent secondary = nextScreen(page);
        assertEquals("2 Free Travel Pouch", secondary.getStringExtra("PROMOTION_ID") + " " + secondary.getStringExtra("PROMOTION_NAME"));
        cleanser.performClick();
        Intent product = nextScreen(page);
        assertEquals(ShopProductDetailPageActivity.class.getName() + " 101", product.getComponent().getClassName() + " " + product.getStringExtra("productID"));

        cleanser.findViewById(R.id.cartPlusButton).performClick();
        // The quantity goes from 2 to 3: 3 × 39.90 = 119.70, plus 89.00 gives 208.70.
        waitFor(() -> totals(page, 2).equals("Sub-Total RM 208.70, Total RM 208.70"));
        row(page, 1).findViewById(R.id.cartMinusButton).performClick();
        waitFor(() -> !page.getLoader().isShowing());
        // Minus on a line that already has quantity 1 leaves it at 1.
        assertEquals("1", text(row(page, 1), R.id.cartQty));
        row(page, 1).findViewById(R.id.cartRemove).performClick();
        // Removing the second line leaves only 119.70.
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 119.70, Total RM 119.70"));
        // The server's cart now keeps just the first line, with its quantity stored as the string
        // "3".
        assertEquals("[{\"product_id\":\"101\",\"quantity\":\"3\",\"option\":{}}]",
                member().getJSONArray("cart").toString());

        View footer = row(page, ((RecyclerView) page.findViewById(R.id.cartRecycleView)).getAdapter().getItemCount() - 1);
        footer.findViewById(R.id.tncLabel).performClick();
        Intent terms = nextScreen(page);
        assertEquals(CartTermsActivity.class.getName() + " Terms & Conditions", terms.getComponent().getClassName() + " " + terms.getStringExtra("title"));
        footer.findViewById(R.id.proceedButton).performClick();
        // Proceeding before the agreement box is ticked shows the warning; clicking the box ticks
        // it.
        assertEquals(page.getString(R.string.register_warning_2), alertMessage());
        footer.findViewById(R.id.agreeCheckbox).performClick();
        footer.findViewById(R.id.proceedButton).performClick();
        assertEquals(CartPaymentAddressPageActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    }

    @Test
    public void codesTheMembersCouponAndStoreCreditComeOffOnlyAsTheServerAllows() throws Exception {
        CartPageActivity page = open("[{product_id: '105', quantity: '1', option: {}}]");
        View coupons = row(page, 1);
        EditText voucher = coupons.findViewById(R.id.voucherField);
        voucher.setText("NOPE");
        coupons.findViewById(R.id.voucherButton).performClick();
        // An unknown code is refused with the server's message and leaves the totals unchanged.
        assertEquals("The code NOPE is not valid.", alertMessage());
        voucher.setText("SAVE15");
        coupons.findViewById(R.id.voucherButton).performClick();
        // 219.00 − 15.00 = 204.00.
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 219.00, Voucher (SAVE15) -RM 15.00, Total RM 204.00"));

        // Back from the coupon list clears the voucher; a coupon picked there is applied.
        coupons.findViewById(R.id.availableCouponButton).performClick();
        Intent list = nextScreen(page);
        assertEquals(CartCouponPageActivity.class.getName(), list.getComponent().getClassName());
        // A cancelled return from the coupon list removes the voucher, and the totals go back to
        // 219.00.
        shadowOf(page).receiveResult(list, Activity.RESULT_CANCELED, null);
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 219.00, Total RM 219.00"));
        // A coupon returned with code 1 and coupon_no is applied: 219.00 − 30.00 = 189.00.
        shadowOf(page).receiveResult(list, 1, new Intent().putExtra("coupon_no", "EC10000002"));
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 219.00, Coupon (RM30 off fragrance) -RM 30.00, Total RM 189.00"));

        coupons.findViewById(R.id.referralButton).performClick();
        enter("FRIEND10");
        // The referral code takes the coupon's place: 219.00 − 10.00 = 209.00. It is also kept as
        // the saved coupon.
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 219.00, Referral (FRIEND10) -RM 10.00, Total RM 209.00"));
        assertEquals("FRIEND10", AppUtils.instance.getSavedCoupon());

        // A lone decimal point uses no credit; the wallet holds RM 43.00: a larger amount is cut down to it.
        row(page, 1).findViewById(R.id.redeemButton).performClick();
        enter(".");
        waitFor(() -> !page.getLoader().isShowing());
        row(page, 1).findViewById(R.id.redeemButton).performClick();
        // 500 exceeds the RM 43.00 wallet, so only 43.00 is used: 219.00 − 10.00 − 43.00 = 166.00.
        enter("500");
        waitFor(() -> totals(page, 1).equals("Sub-Total RM 219.00, Referral (FRIEND10) -RM 10.00, Store Credit -RM 43.00, Total RM 166.00"));
        // The amount is shown with one decimal place, "43.0".
        assertEquals("Store credit to use: RM 43.0", text(row(page, 1), R.id.redeemPoints));
    }

    @Test
    public void anEmptyCartShowsItsLabelAndOneShortOfStockCannotCheckOut() throws Exception {
        CartPageActivity empty = open("[]");
        // An empty cart hides the list entirely.
        assertEquals(View.GONE, empty.findViewById(R.id.cartRecycleView).getVisibility());

        CartPageActivity page = open("[{product_id: '104', quantity: '1', option: {}}]");
        // Product 104 does not have enough stock for the wanted quantity, so an alert appears as
        // soon as the page loads.
        assertEquals("Products marked in red are not available in the quantity you want.", alertMessage());
        View footer = row(page, ((RecyclerView) page.findViewById(R.id.cartRecycleView)).getAdapter().getItemCount() - 1);
        footer.findViewById(R.id.agreeCheckbox).performClick();
        footer.findViewById(R.id.proceedButton).performClick();
        // Even with the terms ticked, checkout is refused while a line is short of stock.
        assertEquals(page.getString(R.string.cart_quantity_error_text), alertMessage());
    }

    @Test
    public void thePaymentAddressPageConfirmsTheCartForThePickedAddressAndOpensThePaymentPage() throws Exception {
        logIn();
        member().put("cart", new JSONArray("[{product_id: '101', quantity: '1', option: {}}]"));
        CartPaymentAddressPageActivity page = start(CartPaymentAddressPageActivity.class);
        ListView list = page.findViewById(R.id.paymentAddressList);
        // The list has two entries, and position 1 holds the member's formatted address.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Aina Rahman, Rahman Trading, 8 Jalan Tebrau, Taman Sentosa, 80200 Johor Bahru, Johor", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        Intent payment = nextScreen(page);
        // Picking the address opens the redirect page with a payment URL built from the test
        // server's address and the checkout payment route.
        assertEquals(CartConfirmationRedirectPageActivity.class.getName() + " " + server.address() + "/index.php?route=app/checkout/payment",
                payment.getComponent().getClassName() + " " + payment.getStringExtra("payment"));
    }
}

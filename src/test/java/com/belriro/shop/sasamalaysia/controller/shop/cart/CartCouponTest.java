/*
 * Robolectric test of the cart's coupon picker. With a one-line cart, the list shows two coupons.
 * Picking one whose minimum spend is not met shows its reason and stays open; picking a usable one
 * finishes with result code 1 and the coupon number in a "coupon_no" extra, the form CartTest
 * feeds back.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CartCouponTest extends AppTestCase {
    @Test
    public void aUsableCouponGoesBackToTheCartAndAnUnusableOneSaysWhy() throws Exception {
        logIn();
        member().put("cart", new JSONArray()
                .put(new JSONObject().put("product_id", "102").put("quantity", 1).put("option", new JSONObject())));
        CartCouponPageActivity page = start(CartCouponPageActivity.class);
        ListView coupons = page.findViewById(R.id.cartCouponListView);
        waitFor(() -> coupons.getAdapter().getCount() == 2);

        // Position 1 is the coupon that needs a spend of RM 200.00 or more, which this cart does
        // not reach.
        coupons.performItemClick(null, 1, 1);
        assertEquals("Spend RM 200.00 or more to use this coupon.", alertMessage());
        coupons.performItemClick(null, 0, 0);
        assertTrue(page.isFinishing());
        // The result code is 1, not RESULT_OK.
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals("EC10000001", shadowOf(page).getResultIntent().getStringExtra("coupon_no"));
    }
}

/*
 * Exercises the review form. send opens it for product 102 under the given extra key, fills in a
 * name, a rating of 4 and a text, and submits. A blank name is refused; a filled form under the
 * other key stores the review and closes once the thanks alert is dismissed.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReviewAddTest extends AppTestCase {
    private static ShopProductDetailReviewAddActivity send(String extra, String name) {
        ShopProductDetailReviewAddActivity form = start(ShopProductDetailReviewAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopProductDetailReviewAddActivity.class).putExtra(extra, "102"));
        ((EditText) form.findViewById(R.id.reviewNameField)).setText(name);
        ((RatingBar) form.findViewById(R.id.reviewRatingBar)).setRating(4);
        ((EditText) form.findViewById(R.id.reviewTextField)).setText("Soft on the skin.");
        form.findViewById(R.id.reviewSubmitButton).performClick();
        return form;
    }

    @Test
    public void sendsTheReviewForTheProductWhicheverKeyNamesIt() throws Exception {
        // A name of a single space counts as blank.
        send("productID", " ");
        assertEquals("Please enter your name.", alertMessage());

        // The form reads the product id from the product_id key as well as from productID.
        ShopProductDetailReviewAddActivity form = send("product_id", "Nadia");
        assertEquals("Thank you for your review.", alertMessage());
        JSONArray reviews = server.store.list("reviews");
        JSONObject review = reviews.getJSONObject(reviews.length() - 1);
        assertEquals("102 Nadia 4 Soft on the skin.", review.getString("product_id") + " " + review.getString("author")
                + " " + review.getString("rating") + " " + review.getString("text"));
        // Dismissing the thanks alert lets the form finish.
        clickOk();
        waitFor(form::isFinishing);
    }
}

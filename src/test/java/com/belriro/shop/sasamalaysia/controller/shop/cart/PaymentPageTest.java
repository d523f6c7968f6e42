/*
 * Runs the payment step of checkout against the test server. confirmCart logs in, fills the
 * member's cart and runs the confirm task to get the payment page's address. open starts the
 * redirect screen on that address. load and follow fetch the pages the WebView would show, so the
 * test can read their HTML. The first test pays, then checks the stored order and the success
 * screen; the second takes the cancel and back-to-checkout links and checks that the screen shows
 * an error and closes without recording an order.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.shop.checkout.CheckoutConfirmTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentPageTest extends AppTestCase {
    /** Confirms the member's cart for one of their addresses, as the payment address page does; gives the payment page's address. */
    private String confirmCart() throws Exception {
        logIn();
        // The cart holds two of product 101 and one of product 103 with option 7 set to 72; the
        // first test expects that 103 line to come back as 129.00 with Size 100 ml.
        member().put("cart", new JSONArray("[{product_id: '101', quantity: '2', option: {}}, {product_id: '103', quantity: '1', option: {'7': '72'}}]"));
        // A one-slot array lets the callback lambda store its result, and the test waits for that
        // slot to become non-null.
        String[] payment = new String[1];
        new CheckoutConfirmTask(new RequestEncoder().encode(Arrays.asList("token=" + UserSession.INSTANCE.getToken(), "address_id=1")),
                (message, success) -> payment[0] = success + " " + message)
                .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("confirm"));
        waitFor(() -> payment[0] != null);
        assertTrue(payment[0], payment[0].startsWith("true http"));
        // The callback writes success, a space, then the message, so dropping the first five
        // characters ("true ") leaves the message, which the assert above requires to begin with
        // http.
        return payment[0].substring(5);
    }

    private static CartConfirmationRedirectPageActivity open(String payment) {
        return start(CartConfirmationRedirectPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CartConfirmationRedirectPageActivity.class).putExtra("payment", payment));
    }

    /** Loads a page (or its error page) as the WebView would, with the WebView's cookies. */
    private static String load(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the cookies the WebView holds for this address, so the server sees the same
        // session the screen would.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        // At status 400 or above the error stream is read instead, so an error page's body comes
        // back as text rather than the call failing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String link(String page, String id) {
        // The id attribute must come directly before href in the tag, and only the first match is
        // used; a missing link fails the test with the whole page as its message.
        Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        return link.group(1);
    }

    /** The page's link is followed: the WebView asks the screen's client first, then loads it. */
    private static String follow(CartConfirmationRedirectPageActivity screen, String url) throws Exception {
        // The shadow WebView only records the tapped address, so the page's content is fetched
        // separately with load.
        tapLink(screen.findViewById(R.id.confirmWebView), url);
        return load(url);
    }

    @Test
    public void paysWithTheCarriedSessionRecordsTheOrderAndOpensTheSuccessPage() throws Exception {
        String payment = confirmCart();
        CartConfirmationRedirectPageActivity screen = open(payment);
        WebView web = screen.findViewById(R.id.confirmWebView);
        // The screen loads the payment address it was given in the "payment" extra.
        assertEquals(payment, shadowOf(web).getLastLoadedUrl());
        String page = load(payment);
        assertTrue(page, page.contains("Total to pay: RM 208.80"));
        // Tapping an intent link to an app leaves the WebView on that link's https host and path.
        tapLink(web, "intent://pay.example/bank#Intent;scheme=https;package=com.bank.app;end");
        assertEquals("https://pay.example/bank", shadowOf(web).getLastLoadedUrl());

        String confirm = link(page, "confirm");
        // Tapping the confirm link yields the intent the screen starts; it is kept to open the
        // success screen further down.
        Intent success = tapLink(web, confirm);
        assertTrue(load(confirm).contains("has been placed"));
        assertEquals(CartSuccessPageActivity.class.getName(), success.getComponent().getClassName());
        JSONArray orders = server.store.list("orders");
        // The newest order is the last entry in the store's list.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("aina@example.com 208.80 Processing", order.getString("email") + " " + order.getString("total") + " " + order.getString("status"));
        // Index 1 is the second cart line, product 103 with option 72.
        JSONObject cream = order.getJSONArray("products").getJSONObject(1);
        assertEquals("129.00 [{\"name\":\"Size\",\"value\":\"100 ml\"}]", cream.getString("price") + " " + cream.getJSONArray("option"));
        // Placing the order empties the member's cart.
        assertEquals(0, member().getJSONArray("cart").length());

        CartSuccessPageActivity done = start(CartSuccessPageActivity.class, success);
        done.findViewById(R.id.successHomeButton).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(done).getComponent().getClassName());
    }

    @Test
    public void aFailedPaymentOrAReturnToCheckoutShowsTheErrorAndCloses() throws Exception {
        String payment = confirmCart();
        // The order count is taken before paying, so the test can show below that a failed payment
        // adds no order.
        int orders = server.store.list("orders").length();
        CartConfirmationRedirectPageActivity screen = open(payment);
        String page = follow(screen, link(load(payment), "cancel"));
        assertEquals(screen.getString(R.string.cart_payment_proceed_error), alertMessage());
        clickOk();
        waitFor(screen::isFinishing);
        assertTrue(page, page.contains("not made"));
        assertEquals(orders, server.store.list("orders").length());

        // The payment page of a failed payment sends the member back to the checkout.
        CartConfirmationRedirectPageActivity again = open(payment);
        follow(again, link(load(payment), "checkout"));
        // A return to checkout hides the WebView as well as showing the error.
        assertEquals(View.GONE, again.findViewById(R.id.confirmWebView).getVisibility());
        assertEquals(again.getString(R.string.cart_payment_proceed_error), alertMessage());
        clickOk();
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }
}

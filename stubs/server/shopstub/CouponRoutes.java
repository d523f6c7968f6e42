// Part of the stand-in for the shop's server (see ShopServer), which can't be had.
package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * The member's coupons: the list of those not yet redeemed (each usable or not against the cart) or
 * of those used or expired; redeeming one at the counter; adding one by its QR code.
 */
final class CouponRoutes {
    private static final String LOG_IN = "Please log in to see your coupons.";

    private CouponRoutes() {
    }

    static void register(ShopServer server, Store store) {
        server.route("coupon/list", CouponRoutes::list);
        server.route("coupon/redeem", call -> {
            JSONObject account = call.account();
            JSONObject owned = account == null ? null : owned(store, account, call.param("coupon_no"));
            if (owned == null) {
                return ShopServer.fail(account == null ? LOG_IN : "This coupon is not in your list.");
            }
            if (!owned.getString("used_date").isEmpty()) {
                return ShopServer.fail("This coupon has already been used.");
            }
            if (expired(coupon(store, owned))) {
                return ShopServer.fail("This coupon has expired.");
            }
            owned.put("used_date", LocalDate.now().toString());
            return ShopServer.ok();
        });
        server.route("coupon/scan", call -> {
            JSONObject account = call.account();
            JSONObject coupon = call.param("qr_code").isEmpty() ? null : store.find("coupons", "qr_code", call.param("qr_code"));
            if (account == null || coupon == null) {
                return ShopServer.fail(account == null ? LOG_IN : "This QR code is not a coupon.");
            }
            JSONArray owned = store.list("member_coupons");
            owned.put(new JSONObject().put("email", account.getString("email"))
                    .put("coupon_no", "EC" + (10000001 + owned.length()))
                    .put("coupon_id", coupon.getString("coupon_id")).put("used_date", ""));
            return ShopServer.ok();
        });
    }

    /** redeemed=1 lists the used and expired coupons, else those still to use. */
    private static JSONObject list(Call call) throws Exception {
        JSONObject account = call.account();
        if (account == null) {
            return ShopServer.fail(LOG_IN);
        }
        boolean redeemed = "1".equals(call.param("redeemed"));
        BigDecimal cart = CartRoutes.subTotal(call.store, account);
        JSONArray coupons = new JSONArray();
        for (JSONObject mine : Store.mine(call.store.list("member_coupons"), account.getString("email"))) {
            JSONObject coupon = coupon(call.store, mine);
            String usedDate = mine.getString("used_date");
            boolean over = !usedDate.isEmpty() || expired(coupon);
            if (over != redeemed) {
                continue;
            }
            String message = unusable(call.store, mine, cart);
            coupons.put(new JSONObject().put("coupon_no", mine.getString("coupon_no"))
                    .put("title", coupon.getString("title")).put("image", coupon.getString("image"))
                    .put("discount", coupon.getString("discount")).put("terms", coupon.getString("terms"))
                    .put("valid_till", coupon.getString("valid_till")).put("used_date", usedDate)
                    .put("usable", message.isEmpty()).put("message", message));
        }
        return ShopServer.ok().put("coupons", coupons);
    }

    /** Why the member's coupon can't be taken off a cart of this sub-total, or "" when it can. */
    static String unusable(Store store, JSONObject mine, BigDecimal cart) {
        JSONObject coupon = coupon(store, mine);
        BigDecimal minSpend = new BigDecimal(coupon.optString("min_spend"));
        return !mine.optString("used_date").isEmpty() ? "This coupon has been used."
                : expired(coupon) ? "This coupon has expired."
                : cart.compareTo(minSpend) < 0 ? "Spend " + ShopServer.money(minSpend) + " or more to use this coupon." : "";
    }

    /** The member's coupon of this number, or null. */
    static JSONObject owned(Store store, JSONObject account, String couponNo) {
        JSONObject mine = store.find("member_coupons", "coupon_no", couponNo);
        return mine == null || !mine.optString("email").equals(account.optString("email")) ? null : mine;
    }

    private static JSONObject coupon(Store store, JSONObject owned) {
        return store.find("coupons", "coupon_id", owned.optString("coupon_id"));
    }

    private static boolean expired(JSONObject coupon) {
        return LocalDate.parse(coupon.optString("valid_till")).isBefore(LocalDate.now());
    }
}

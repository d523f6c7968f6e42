/*
 * Refills one of three CouponStore lists from the answer's "coupons" array. The two flags pick the
 * list: available takes precedence over used, and neither set means the cart's list.
 */
package com.belriro.shop.sasamalaysia.network.api.task;

import com.belriro.shop.sasamalaysia.data.coupon.CouponStore;
import com.belriro.shop.sasamalaysia.network.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Lists the member's coupons into CouponStore: the available or the used e-coupons, else the cart's list. */
public final class CouponListTask extends BaseTask {
    private final CouponListCallback callback;
    private final boolean available;
    private final boolean used;

    public CouponListTask(String body, CouponListCallback callback, boolean available, boolean used) {
        super(body);
        this.callback = callback;
        this.available = available;
        this.used = used;
    }

    @Override
    protected void onResult(JSONObject json, boolean success, Object message) {
        CouponStore store = CouponStore.INSTANCE;
        // Example: available=false and used=true fills getUsedCoupons; both false fills
        // getCouponList.
        ArrayList<CouponStore.Coupon> list = available ? store.getAvailableCoupons()
                : used ? store.getUsedCoupons() : store.getCouponList();
        // The list is cleared before parsing, so a failed request leaves the chosen list empty
        // rather than stale.
        list.clear();
        JSONArray coupons = success ? json.optJSONArray("coupons") : null;
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            list.add(new CouponStore.Coupon(coupon.optString("coupon_no"), coupon.optString("title"),
                    coupon.optString("image"), coupon.optString("valid_till"), coupon.optString("discount"),
                    coupon.optString("terms"), coupon.optString("used_date"), coupon.optBoolean("usable"),
                    coupon.optString("message")));
        }
        // success is passed twice, once as the result and once as isReloadPage.
        callback.onResult(success, message, success);
    }
}

/*
 * Fills AppConfig's route tables with server paths, each keyed by the name callers look up. For
 * example, MainActivity appends the value for "stores", "location/stores", to its base address.
 */
package com.belriro.shop.sasamalaysia.constants;

import java.util.Map;

/** Fills the route tables of AppConfig. */
public final class StartupHelper {
    /**
     * Used only through its static method; no instances.
     */
    private StartupHelper() {
    }

    /**
     * Puts fixed values, so a second call only overwrites the same entries. After the first call,
     * AppConfig.isInitialized returns true because the main table is no longer empty.
     */
    public static void initialize() {
        Map<String, String> routes = AppConfig.settings.getRoutes();
        routes.put("verify", "account/verify");
        routes.put("login", "account/login");
        routes.put("register", "account/register");
        routes.put("memberInfo", "account/member");
        routes.put("otp", "account/otp");
        routes.put("orders", "order/list");
        routes.put("orderInfo", "order/info");
        routes.put("reorder", "order/reorder");
        routes.put("transactions", "points/transactions");
        routes.put("transactionInfo", "points/receipt");
        routes.put("stores", "location/stores");
        routes.put("coupons", "coupon/list");
        routes.put("redeemCoupon", "coupon/redeem");
        routes.put("scanQR", "coupon/scan");
        routes.put("info", "account/info");
        routes.put("accountEdit", "account/edit");
        routes.put("editOTP", "account/edit_otp");
        routes.put("address", "address/list");
        routes.put("wallet", "wallet/history");
        routes.put("reviews", "review/list");
        routes.put("addReview", "review/add");
        routes.put("confirm", "checkout/confirm");
        routes.put("collections", "pickup/list");
        routes.put("collect", "pickup/collect");
        routes.put("logout", "account/logout");
        routes.put("forgotten", "account/forgotten");
        routes.put("product", "product/info");
        routes.put("viewed", "product/viewed");
        routes.put("products", "product/list");
        routes.put("categories", "catalog/categories");
        routes.put("brands", "catalog/brands");
        // "add" goes into both the main table and the cart table with the same path, so screens
        // reading either one get cart/add.
        routes.put("add", "cart/add");
        AppConfig.settings.cartRoutes().put("add", "cart/add");
        routes.put("toggle", "wishlist/toggle");
        // The wishlist's list lives in the action table under "products", because that key already
        // means product/list in the main table.
        AppConfig.settings.actionRoutes().put("products", "wishlist/list");
        routes.put("cart", "cart/load");
        routes.put("remove", "cart/remove");
        routes.put("edit", "cart/edit");
        routes.put("coupon", "cart/coupon");
        routes.put("credits", "cart/credits");
        routes.put("credit", "cart/credit");
        routes.put("rewards", "cart/rewards");
        routes.put("validate", "checkout/validate");
        routes.put("inbox", "inbox/list");
        // The address table reuses the keys "info" and "add", which the main table maps to
        // account/info and cart/add, so address screens must read from this table.
        Map<String, String> addressRoutes = AppConfig.settings.getAddressRoutes();
        addressRoutes.put("info", "address/info");
        addressRoutes.put("add", "address/add");
        addressRoutes.put("update", "address/update");
        addressRoutes.put("delete", "address/delete");
    }
}

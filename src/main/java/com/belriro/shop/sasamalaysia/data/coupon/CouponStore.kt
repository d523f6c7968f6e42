package com.belriro.shop.sasamalaysia.data.coupon

/**
 * The member's coupons as the server last listed them: the e-coupons still to use and those used
 * or expired (the coupon detail reads them by position), and the list the cart picks from.
 */
object CouponStore {
    val availableCoupons = ArrayList<Coupon>()
    val usedCoupons = ArrayList<Coupon>()
    val couponList = ArrayList<Coupon>()

    /** usedDate is "" until the coupon is used; message says why a coupon is not usable in the cart. */
    class Coupon(
        val couponNumber: String,
        val title: String,
        val imageUrl: String,
        val validTill: String,
        val discountValue: String,
        val terms: String,
        val usedDate: String,
        val isUsable: Boolean,
        val message: String
    )
}

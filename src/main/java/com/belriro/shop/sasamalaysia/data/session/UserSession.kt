package com.belriro.shop.sasamalaysia.data.session

import com.belriro.shop.sasamalaysia.model.shop.cart.CartStore

/**
 * The signed-in member for this run of the app: the session token ("" when nobody is signed in),
 * the member's profile as the server last sent it, and the sign-up form kept between the
 * registration and OTP pages. Also the shapes of the member's orders as the server sends them.
 */
object UserSession {
    var token: String = ""
    var profile: UserProfile? = null
    var profileUpdate: ProfileUpdate? = null

    class UserProfile(
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var telephone: String? = null,
        var cardNumber: String? = null,
        var newsletterSms: String? = null,
        var newsletterEmail: String? = null
    ) {
        /** The member card number the card's barcode encodes, "" for a non-member. */
        var barcode: String? = null
        var cardImage: String? = null
        /** What the card shows a non-member. */
        var memberText: String? = null
        var points: String? = null
    }

    class ProfileUpdate(
        val firstName: String,
        val lastName: String,
        val email: String,
        val telephone: String,
        val dob: String,
        val password: String,
        val confirm: String,
        val sms: String,
        val newsletter: String,
        val cardNumber: String
    )

    /** One order: its header, and (in its detail) its lines and totals. */
    class Order(
        val orderId: String,
        val date: String,
        val status: String,
        val total: String,
        val shipping: String,
        val products: ArrayList<OrderProduct>?,
        val totals: ArrayList<CartStore.CartTotal>?
    )

    /** One line of an order; quantity is what a re-order sends, starting at the ordered quantity. */
    class OrderProduct(
        val orderProductId: String,
        val brand: String,
        val name: String,
        val price: String,
        val orderedQuantity: String,
        var quantity: String
    )
}

package com.belriro.shop.sasamalaysia.model.shop.cart

/** Money figures of the cart and of orders, as the server sends them. */
class CreditsStore {
    /** One line of totals: a title and its value as text ("RM 39.90"). */
    class CartTotal(val title: String, val value: String)
}

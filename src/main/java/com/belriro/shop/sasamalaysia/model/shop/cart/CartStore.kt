package com.belriro.shop.sasamalaysia.model.shop.cart

import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.ProductPromotion

/**
 * Money figures of the cart and of orders, as the server sends them; [instance] keeps the store
 * credit the member asked to use on the cart.
 */
class CartStore {
    var amount = 0.0

    /** One line of totals: a title and its value as text ("RM 39.90"). */
    class CartTotal(val title: String, val value: String)

    /** A cart line. Prices are text to show: one unit's regular and special ("" for none) price, and the line's price. */
    class CartProduct(
        val cartId: String,
        val productId: String,
        val imageUrl: String,
        val name: String,
        val brand: String,
        val originalPrice: String,
        val discountPrice: String,
        val price: String,
        val quantity: String,
        val options: ArrayList<CartProductOption>,
        val isInStock: Boolean,
        val promotions: ArrayList<ProductPromotion>,
        val secondaryPromotions: ArrayList<ProductPromotion>
    ) {
        val tags = ArrayList<String>()
    }

    class CartProductOption(val name: String, val value: String)

    /** The member's store credit as text, and the most of it the cart can take. */
    class CartSummary(val creditBalance: String, val maxCredits: String?)

    class CartReward

    companion object {
        @JvmField
        val instance = CartStore()
    }
}

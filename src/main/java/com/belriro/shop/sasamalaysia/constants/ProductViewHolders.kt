/*
 * Defines the list-row holders of the product screens. Each holder looks up its views inside bind
 * and fills them from plain strings. The two product card holders share showProductCard, which
 * sets the image, the HTML-formatted brand and name, the stock, the promotion titles and the
 * price. It strikes the price through when a special is given. Their cart and wishlist buttons are
 * exposed as nullable fields for the list to wire up. The wishlist button's selected state is what
 * AppUtils.getWishlistState later reads back as 1 or 0.
 */
package com.belriro.shop.sasamalaysia.constants

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore.ProductPromotion
import com.bumptech.glide.Glide

/** A title row of a list (layout cell_reusable_empty_title), such as the empty wishlist's. */
class EmptyTitleHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Sets only the title label.
     */
    fun bind(title: String) {
        itemView.findViewById<TextView>(R.id.emptyTitleLabel).text = title
    }
}

/** A row with nothing to show (layout empty_view). */
class EmptyViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Hides the whole row, so it takes no space in the list.
     */
    fun bind() {
        itemView.visibility = View.GONE
    }
}

/** A titled horizontal list of product cards (layout cell_reusable_new_arrivals). */
class NewArrivalsSectionHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Sets a new horizontal LinearLayoutManager on each bind, then the caller's adapter, which
     * supplies the cards.
     */
    fun bind(title: String, adapter: RecyclerView.Adapter<*>) {
        itemView.findViewById<TextView>(R.id.sectionTitleLabel).text = title
        val list = itemView.findViewById<RecyclerView>(R.id.sectionRecyclerView)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
    }
}

/** A product card of a horizontal list (layout cell_new_arrival). */
class NewArrivalHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both buttons are looked up once and are null when the layout lacks them, so every use goes
     * through ?.
     */
    val cartButton: Button? = view.findViewById(R.id.cardCartButton)
    val wishlistButton: Button? = view.findViewById(R.id.cardWishlistButton)

    fun bind(imageUrl: String?, name: String?, manufacturer: String?, stockStatus: String?, price: String?, special: String?,
             rating: String?, wishlist: Boolean?, promotions: ArrayList<ProductPromotion>) {
        // Passes manufacturer in showProductCard's brand slot and an empty subtitle, since this
        // card has none.
        showProductCard(context, itemView, imageUrl, manufacturer, name, "", stockStatus, price, special, promotions)
        // A null or non-numeric rating shows 0 stars. For example, "4.2" gives 4.2 and "n/a" gives
        // 0.
        itemView.findViewById<RatingBar>(R.id.cardRating).rating = rating?.toFloatOrNull() ?: 0f
        // A null wishlist flag shows the button unselected.
        wishlistButton?.isSelected = wishlist == true
    }
}

/** A product card of a grid (layout cell_recycleview_product). */
class ProductViewHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    val addToCartButton: Button? = view.findViewById(R.id.cardCartButton)
    val toggleButton: Button? = view.findViewById(R.id.cardWishlistButton)

    fun bind(brand: String, name: String, subtitle: String, stockStatus: String, imageUrl: String, special: String,
             promotions: ArrayList<ProductPromotion>, price: String, wishlist: Boolean, position: Int, promotionId: String) {
        // Passes the card's fields on in showProductCard's own order, which differs from this
        // bind's order.
        showProductCard(context, itemView, imageUrl, brand, name, subtitle, stockStatus, price, special, promotions)
        // The selected state marks the product as in the wishlist.
        toggleButton?.isSelected = wishlist
    }
}

/** A featured subcategory over a product list (layout cell_featured_category). */
class FeaturedCategoryHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Only the name is shown, formatted by formatText. The row view itself must be a TextView.
     */
    fun bind(name: String, title: String, position: Int) {
        (itemView as TextView).text = AppUtils.instance.formatText(name)
    }
}

/** Fills a product card; a special price ("" or "false" = none) strikes the price through. */
private fun showProductCard(context: Context, card: View, imageUrl: String?, brand: String?, name: String?, subtitle: String,
                            stockStatus: String?, price: String?, special: String?, promotions: ArrayList<ProductPromotion>) {
    // An empty or null URL leaves the image view untouched.
    if (!imageUrl.isNullOrEmpty()) {
        Glide.with(context).load(imageUrl).into(card.findViewById<ImageView>(R.id.cardImage))
    }
    // Brand and name may hold HTML from the server, so formatText renders it; null shows as "".
    card.findViewById<TextView>(R.id.cardBrand).text = AppUtils.instance.formatText(brand)
    card.findViewById<TextView>(R.id.cardName).text = AppUtils.instance.formatText(name)
    card.findViewById<TextView>(R.id.cardSubtitle).text = subtitle
    card.findViewById<TextView>(R.id.cardStock).text = stockStatus
    // One promotion title per line; an empty list gives "".
    card.findViewById<TextView>(R.id.cardPromotions).text = promotions.joinToString("\n") { it.title }
    // Both "" and "false" mean no special. For example, special "9.90" strikes through the price
    // and shows "9.90" beside it.
    val onSpecial = special != "" && special != "false"
    val priceLabel = card.findViewById<TextView>(R.id.cardPrice)
    priceLabel.text = price
    // Sets the flags to 0 when there is no special, so a recycled card that last showed a special
    // loses its strike-through.
    priceLabel.paintFlags = if (onSpecial) Paint.STRIKE_THRU_TEXT_FLAG else 0
    // Cleared for the same reason when there is no special.
    card.findViewById<TextView>(R.id.cardSpecial).text = if (onSpecial) special else ""
}

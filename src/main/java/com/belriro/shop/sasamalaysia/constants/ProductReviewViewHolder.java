/*
 * Binds one review's strings to the row's views, looking each view up again on every bind, and
 * hands out the divider view through getContainer.
 */
package com.belriro.shop.sasamalaysia.constants;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriro.shop.sasamalaysia.R;

/** A review row: author, date, text and star rating, over a line that parts it from the next. */
public final class ProductReviewViewHolder extends RecyclerView.ViewHolder {
    public ProductReviewViewHolder(Context context, View itemView) {
        super(itemView);
    }

    /**
     * The rating string is parsed only when it is a plain non-negative decimal. For example, "4"
     * gives 4.0 and "3.5" gives 3.5, while "", "-1" or "4.5 stars" all give 0 stars.
     */
    public void bind(String author, String dateAdded, String text, String rating, int position) {
        ((TextView) itemView.findViewById(R.id.reviewAuthor)).setText(author);
        ((TextView) itemView.findViewById(R.id.reviewDate)).setText(dateAdded);
        ((TextView) itemView.findViewById(R.id.reviewText)).setText(text);
        ((RatingBar) itemView.findViewById(R.id.reviewRating)).setRating(rating.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(rating) : 0);
    }

    /**
     * Returns the divider view, not the whole row.
     */
    public View getContainer() {
        return itemView.findViewById(R.id.reviewDivider);
    }
}

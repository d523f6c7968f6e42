/*
 * Holds the row's button, found once when the holder is created, so callers can set its text and
 * reach the button itself.
 */
package com.belriro.shop.sasamalaysia.constants

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.belriro.shop.sasamalaysia.R

/** A list row of one wide button (layout cell_reusable_select_button). */
class SelectButtonViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    val button: Button? = view.findViewById(R.id.selectButton)

    /**
     * Does nothing when the layout has no selectButton, since the field is then null.
     */
    fun setButtonText(text: String) {
        button?.text = text
    }
}

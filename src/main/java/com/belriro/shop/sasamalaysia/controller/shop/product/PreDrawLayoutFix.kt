package com.belriro.shop.sasamalaysia.controller.shop.product

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

internal class PreDrawLayoutFix(private val view: View, private val position: Int, private val parent: ViewGroup) : ViewTreeObserver.OnPreDrawListener {

    /**
     * This runs before each draw until the view is in the grid, and returning true lets the draw
     * continue.
     */
    override fun onPreDraw(): Boolean {
        val lp: ViewGroup.LayoutParams = view.layoutParams
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            // Let the header row span every column of the grid
            if (position == 0) {
                lp.isFullSpan = true
            }
            view.layoutParams = lp
            // The parent must be a RecyclerView with a StaggeredGridLayoutManager, or these casts
            // throw.
            val headerParent: RecyclerView = parent as RecyclerView
            val layoutManager: StaggeredGridLayoutManager = headerParent.layoutManager as StaggeredGridLayoutManager
            layoutManager.invalidateSpanAssignments()
            view.viewTreeObserver.removeOnPreDrawListener(this)
        }
        return true
    }
}

/*
 * Builds its own ListView, requests the categories under category_id 0 with CategoriesFetchTask,
 * and returns the list before the answer arrives. onFeaturedCategoriesLoaded keeps the categories
 * and sets an adapter of their names. A tap opens ShopProductsPageActivity with that category's
 * id, an empty manufacturer and the category title.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopProductsPageActivity
import com.belriro.shop.sasamalaysia.model.shop.category.FeaturedCategory
import com.belriro.shop.sasamalaysia.network.shop.category.CategoriesFetchTask
import com.belriro.shop.sasamalaysia.network.shop.category.CategoriesCallback

/** The shop page's Categories tab: the shop's top categories; a tap opens the category's products. */
class CategoriesFragment : Fragment(), CategoriesCallback {
    private var categories = ArrayList<FeaturedCategory>()
    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = ListView(inflater.context)
        // The tapped position indexes categories, which matches the adapter rows because both come
        // from the same list.
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(context, ShopProductsPageActivity::class.java).putExtra("categoryID", categories[position].categoryId())
                .putExtra("manufacturerID", "").putExtra("title", categories[position].title()))
        }
        CategoriesFetchTask(RequestEncoder().encode(listOf("category_id=0")), this)
            .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["categories"])
        return list
    }

    override fun onFeaturedCategoriesLoaded(featuredCategories: ArrayList<FeaturedCategory>, message: Any, success: Boolean) {
        // Returns when the fragment is no longer attached, so a late answer does nothing.
        val context = context ?: return
        if (!success) {
            AppUtils.instance.showError(message, context, false)
        }
        // Kept even after a failure, so the list shows whatever categories the answer carried.
        categories = featuredCategories
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, categories.map { it.name() })
    }
}

/*
 * Builds its own ListView, starts BrandsFetchTask and returns the list at once. onBrandsLoaded
 * later keeps the brands and sets an adapter of their names. A tap opens ShopProductsPageActivity
 * with category "0", the brand's id and its name as title. The promotions in the answer are not
 * used.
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
import com.belriro.shop.sasamalaysia.network.shop.category.BrandsCallback
import com.belriro.shop.sasamalaysia.network.shop.category.BrandsFetchTask

/** The shop page's Brands tab: the shop's brands; a tap opens the brand's products. */
class BrandsFragment : Fragment(), BrandsCallback {
    private var brands = ArrayList<Bundle>()
    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = ListView(inflater.context)
        // The tapped position indexes brands, which shares positions with the adapter rows.
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(context, ShopProductsPageActivity::class.java).putExtra("categoryID", "0")
                .putExtra("manufacturerID", brands[position].getString("id")).putExtra("title", brands[position].getString("name")))
        }
        BrandsFetchTask(RequestEncoder().encode(listOf()), this)
            .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["brands"])
        return list
    }

    override fun onBrandsLoaded(brands: ArrayList<Bundle>, promotions: ArrayList<Bundle>, message: Any, success: Boolean) {
        // Returns when the fragment is no longer attached, so a late answer after the user has
        // left does nothing.
        val context = context ?: return
        if (!success) {
            AppUtils.instance.showError(message, context, false)
        }
        // Kept even after a failure, so the list shows whatever brands the answer carried.
        this.brands = brands
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, brands.map { it.getString("name") })
    }
}

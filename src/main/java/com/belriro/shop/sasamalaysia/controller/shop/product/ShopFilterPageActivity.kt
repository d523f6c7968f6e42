/*
 * Fetches brands and promotions once with BrandsFetchTask. onBrandsLoaded keeps both lists and
 * fills each spinner with an any-choice at position 0 followed by the item names. On apply,
 * onClick reads every control and writes string values into the shared ProductStore.filters map.
 * It uses the sort spinner's position to pick from two parallel arrays. Any click, apply or back,
 * finishes the page with the reverse slide animation, but only apply sets a result.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.model.shop.product.ProductStore
import com.belriro.shop.sasamalaysia.network.shop.category.BrandsCallback
import com.belriro.shop.sasamalaysia.network.shop.category.BrandsFetchTask

/**
 * Narrows a product list by sort, price range, brand, promotion and stock. Apply keeps the choices in
 * ProductStore.filters and answers RESULT_OK; back leaves the list as it was.
 */
class ShopFilterPageActivity : AppCompatActivity(), View.OnClickListener, BrandsCallback {
    /**
     * Replaced by the fetched list; index i here is spinner position i + 1 because of the
     * any-choice.
     */
    private var brands = ArrayList<Bundle>()
    private var promotions = ArrayList<Bundle>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_filter_page)
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<View>(R.id.filterApplyButton).setOnClickListener(this)
        BrandsFetchTask(RequestEncoder().encode(listOf()), this)
            .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["brands"])
    }

    override fun onBrandsLoaded(brands: ArrayList<Bundle>, promotions: ArrayList<Bundle>, message: Any, success: Boolean) {
        if (!success) {
            AppUtils.instance.showError(message, this, isFinishing)
        }
        this.brands = brands
        this.promotions = promotions
        showChoices(R.id.filterBrandSpinner, R.string.filter_all_brands, brands)
        showChoices(R.id.filterPromotionSpinner, R.string.filter_all_promotions, promotions)
    }

    /** The choices after a first one for any. */
    private fun showChoices(spinner: Int, anyLabel: Int, items: List<Bundle>) {
        // For example, two brands A and B give the rows: any, A, B.
        findViewById<Spinner>(spinner).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            listOf(getString(anyLabel)) + items.map { it.getString("name") })
    }

    /**
     * Shifts the spinner position down by one to skip the any-choice. Position 0 gives index -1,
     * which getOrNull turns into null, so the result is an empty id. Position 2 gives the second
     * item's id.
     */
    private fun chosen(spinner: Int, items: List<Bundle>): String =
        items.getOrNull(findViewById<Spinner>(spinner).selectedItemPosition - 1)?.getString("id") ?: ""

    override fun onClick(v: View?) {
        if (v?.id == R.id.filterApplyButton) {
            // This one position indexes both filter_sort_types and filter_sort_orders. Both arrays
            // must therefore list their entries in the spinner's order.
            val sort = findViewById<Spinner>(R.id.filterSortSpinner).selectedItemPosition
            ProductStore.filters["filter_sort_type"] = resources.getStringArray(R.array.filter_sort_types)[sort]
            ProductStore.filters["filter_sort_order"] = resources.getStringArray(R.array.filter_sort_orders)[sort]
            // The price bounds are stored as typed, without parsing.
            ProductStore.filters["filter_price_start"] = findViewById<EditText>(R.id.filterPriceStart).text.toString()
            ProductStore.filters["filter_price_end"] = findViewById<EditText>(R.id.filterPriceEnd).text.toString()
            ProductStore.filters["selectedManufacturerID"] = chosen(R.id.filterBrandSpinner, brands)
            ProductStore.filters["filter_promotion_id"] = chosen(R.id.filterPromotionSpinner, promotions)
            // A checked box stores "1"; an unchecked box stores an empty value.
            ProductStore.filters["filter_availability_id"] = if (findViewById<CheckBox>(R.id.filterInStockCheckBox).isChecked) "1" else ""
            setResult(RESULT_OK)
        }
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }
}

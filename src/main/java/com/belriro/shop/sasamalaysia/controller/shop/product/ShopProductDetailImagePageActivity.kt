/*
 * Loads the image at the productImage extra with Glide into a full-screen view, with a close
 * button that finishes the page.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.bumptech.glide.Glide

/** The product image of the "productImage" extra, full screen. */
class ShopProductDetailImagePageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_product_detail_image_page)
        findViewById<View>(R.id.imageCloseButton).setOnClickListener { finish() }
        // Glide.with(this) ties the load to this activity's lifecycle, so the load stops when the
        // page is destroyed.
        Glide.with(this).load(intent.getStringExtra("productImage")).into(findViewById(R.id.productFullImage))
    }
}

package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppUtils

/** Says the order is placed; its button (and back) lead home rather than to the payment page. */
class CartSuccessPageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_success_page)
        findViewById<View>(R.id.successHomeButton).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        AppUtils.instance.goToHome(this)
        finish()
    }
}

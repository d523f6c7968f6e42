/*
 * Reads the product id on open. On each submit tap it sends the product id, name, whole-number
 * rating and text through ReviewAddTask, with this activity as callback. showResult hides the
 * loader. On success it shows the server's message in a dialog that closes the page on OK. On
 * failure it shows the error and keeps the form for another try.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.api.shop.product.ReviewAddTask
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * The review form: name, rating and text for the product of the extra. The reviews page names it
 * "productID", the product page "product_id".
 */
class ShopProductDetailReviewAddActivity : AppCompatActivity(), ActivityCallback {
    private lateinit var loader: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_product_detail_review_add)
        findViewById<TextView>(R.id.toolbar_default_title).setText(R.string.review_write_text)
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener { finish() }
        loader = indeterminateProgressDialog(getString(R.string.loading_title), "")
        // The progress dialog appears as soon as it is created, so it is hidden here until a
        // submit tap shows it.
        AppUtils.instance.hideLoader(loader)
        // Falls back to product_id when productID is absent. If both are absent, the id is null
        // and the request carries the text null.
        val productId = intent.getStringExtra("productID") ?: intent.getStringExtra("product_id")
        findViewById<View>(R.id.reviewSubmitButton).setOnClickListener {
            AppUtils.instance.showLoader(loader)
            // rating.toInt() drops the fraction; for example, 3.5 stars sends rating=3.
            ReviewAddTask(RequestEncoder().encode(listOf("product_id=$productId",
                "name=" + findViewById<EditText>(R.id.reviewNameField).text,
                "rating=" + findViewById<RatingBar>(R.id.reviewRatingBar).rating.toInt(),
                "text=" + findViewById<EditText>(R.id.reviewTextField).text)), this)
                .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["addReview"])
        }
    }

    override fun showResult(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (success) {
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // OK and its finish are the only way out.
            alert(message.toString()) { positiveButton(android.R.string.ok) { finish() } }.show().setCancelable(false)
        } else {
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.instance.hideLoader(loader)
    }
}

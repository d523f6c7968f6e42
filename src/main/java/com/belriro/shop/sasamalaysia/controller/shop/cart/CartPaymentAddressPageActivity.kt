/*
 * Fetches the member's addresses with AddressListTask on open. onRequestFinished then fills the
 * list with a formatted name for each entry in AddressBook.entries. A tap sends the token and the
 * address id at that position to CheckoutConfirmTask. showResult then opens the redirect page with
 * the server's message as the payment extra. The adapter rows and AddressBook.entries share
 * positions, which is how a tap finds its address id.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.data.account.AddressBook
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.network.callback.AddressListCallback
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback
import com.belriro.shop.sasamalaysia.network.shop.checkout.CheckoutConfirmTask
import com.belriro.shop.sasamalaysia.network.task.address.AddressListTask
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * The step after the cart's checkout check: the member picks one of their addresses, the cart is
 * confirmed for it, and the payment page opens at the address the server answers.
 */
class CartPaymentAddressPageActivity : AppCompatActivity(), AddressListCallback, ActivityCallback {
    private lateinit var loader: ProgressDialog
    private lateinit var addresses: ArrayAdapter<CharSequence>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_payment_address_page)
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener { finish() }
        addresses = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val list = findViewById<ListView>(R.id.paymentAddressList)
        list.adapter = addresses
        // The position indexes AddressBook.entries directly, so the adapter must list the entries
        // in the same order.
        list.setOnItemClickListener { _, _, position, _ ->
            AppUtils.instance.showLoader(loader)
            CheckoutConfirmTask(RequestEncoder().encode(listOf("token=${UserSession.token}", "address_id=${AddressBook.entries[position].id}")), this)
                .execute(url("confirm"))
        }
        // Created after the click listener is set; the listener reads loader only on a tap, which
        // comes after onCreate has finished.
        loader = indeterminateProgressDialog(getString(R.string.loading_title), "")
        AddressListTask(RequestEncoder().encode(listOf("token=${UserSession.token}")), this).execute(url("address"))
    }

    /**
     * Joins the app route base with the path that AppConfig.settings.routes holds for key, such as
     * "address" or "confirm".
     */
    private fun url(key: String) = "https://shop.example/index.php?route=app/" + AppConfig.settings.routes[key]

    override fun onRequestFinished(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (!success) {
            AppUtils.instance.showError(message, this, isFinishing)
            return
        }
        addresses.clear()
        AddressBook.entries.forEach { addresses.add(AppUtils.instance.formatText(it.name)) }
        // The empty view is attached only after a successful answer, so nothing shows as empty
        // while loading or after a failure.
        findViewById<ListView>(R.id.paymentAddressList).emptyView = findViewById(R.id.paymentAddressEmpty)
    }

    override fun showResult(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (success) {
            // The message text becomes the payment extra for the redirect page.
            startActivity(Intent(this, CartConfirmationRedirectPageActivity::class.java).putExtra("payment", message.toString()))
        } else {
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.instance.hideLoader(loader)
    }
}

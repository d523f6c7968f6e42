/*
 * Shows the signed-in user's unredeemed coupons and returns the one they pick to the calling
 * screen. onCreate builds the toolbar, starts loadCoupons and attaches CouponAdapter. The coupon
 * task fills the shared CouponStore.couponList and reports back through onResult. onResult points
 * the activity's coupons field at that same list, switches between the list and the empty label,
 * and refreshes the adapter, whose rows read coupons directly. Tapping a usable coupon sends its
 * number back with result code 1. Tapping an unusable one shows its message instead.
 */
package com.belriro.shop.sasamalaysia.controller.shop.cart

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.coupon.CouponStore
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.network.api.task.CouponListTask
import com.belriro.shop.sasamalaysia.network.api.task.CouponListCallback
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class CartCouponPageActivity : AppCompatActivity(), View.OnClickListener, CouponListCallback {

    /**
     * Rows are drawn from this list. After each reload it is the very same ArrayList object as
     * CouponStore.couponList, not a copy.
     */
    private var coupons = ArrayList<CouponStore.Coupon>()
    /**
     * Only page 1 is ever requested, since this value never changes.
     */
    private var pageNumber = "1"
    lateinit var loadingDialog: ProgressDialog

    /**
     * The shared list is emptied before the request, so nothing left over from an earlier load can
     * appear. The request asks for up to 100 coupons with redeemed=0. The result comes back
     * through onResult, because this activity is passed in as the callback.
     */
    private fun loadCoupons() {
        CouponStore.couponList.clear()
        AppUtils.instance.showLoader(loadingDialog)
        val encodedParams = RequestEncoder().encode(
            arrayListOf(
                "token=${UserSession.token}",
                "page=${pageNumber}",
                "limit=100",
                "redeemed=0"
            )
        )
        CouponListTask(encodedParams, this, false, false).execute("https://store.example/index.php?route=app/${AppConfig.settings.routes["coupons"]}")
    }

    /**
     * Only the left button (back) gets a listener. The right button is hidden and disabled, so
     * this screen never uses it.
     */
    private fun setupToolbar() {
        findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_default_right_button).visibility = View.GONE
        findViewById<TextView>(R.id.toolbar_default_right_button).isEnabled = false
    }

    /**
     * success is never read here. A true isReloadPage always takes the list from CouponStore, and
     * any other result shows message as an error. The adapter cast only works if onCreate has
     * already attached CouponAdapter before this callback runs.
     */
    override fun onResult(success: Boolean, message: Any, isReloadPage: Boolean) {
        AppUtils.instance.hideLoader(loadingDialog)
        if (isReloadPage) {
            coupons = CouponStore.couponList
            // An empty result hides the list and shows the empty label. One or more coupons do the
            // reverse.
            if (coupons.size != 0) {
                findViewById<ListView>(R.id.cartCouponListView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.emptyCartCouponLabel).visibility = View.GONE
            } else {
                findViewById<ListView>(R.id.cartCouponListView).visibility = View.GONE
                findViewById<TextView>(R.id.emptyCartCouponLabel).visibility = View.VISIBLE
            }
            // The list is told that the adapter's data changed, so it takes the new size before its
            // next layout.
            (findViewById<ListView>(R.id.cartCouponListView).adapter as BaseAdapter).notifyDataSetChanged()
        } else {
            AppUtils.instance.showError(message, this, isFinishing)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This slide plays the opposite way to the one set in onCreate, so the screen leaves the
        // way it came in.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.toolbar_default_left_button -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_coupon_page)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        loadingDialog = indeterminateProgressDialog(this.resources.getString(R.string.loading_title), "")
        findViewById<TextView>(R.id.toolbar_default_title).text =
            this.resources.getString(R.string.my_coupon_title)
        setupToolbar()
        // The request starts before the adapter is attached, so onResult depends on the adapter
        // being in place by the time the task reports back.
        loadCoupons()
        findViewById<ListView>(R.id.cartCouponListView).adapter = CouponAdapter(this)
        findViewById<ListView>(R.id.cartCouponListView).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // isUsable and message must not be null for the tapped coupon, because both
                    // are read with !!.
                    if (coupons[position].isUsable!!) {
                        val returnIntent = Intent()
                        returnIntent.putExtra("coupon_no", coupons[position].couponNumber)
                        // Result code 1 with the coupon_no extra is what the caller receives. The
                        // activity then closes itself.
                        setResult(1, returnIntent)
                        finish()
                    } else {
                        var message = coupons[position].message!!
                        // The alert cannot be dismissed by tapping outside it, and its OK button
                        // does nothing beyond closing it. The user stays on this screen.
                        this@CartCouponPageActivity.alert(message, "") {
                            positiveButton(android.R.string.ok) {

                            }
                        }.show().setCancelable(false)
                    }

                }

            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loader is hidden here so the dialog is not left showing if the activity is destroyed
        // while a request is still running.
        AppUtils.instance.hideLoader(loadingDialog)
    }

    private inner class CouponAdapter internal constructor(private val context: Context) :
        BaseAdapter() {

        override fun getCount(): Int {
            // The count is read from the outer coupons field on every call, so a reassignment in
            // onResult shows up at the next notifyDataSetChanged.
            return coupons.size
        }

        override fun getItem(position: Int): Any {
            return ""
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated only when there is no view to recycle. Its views are looked up
         * once and stored in the tag, and a recycled row reuses them from there. For example, a
         * validTill of 31/12 is shown as "valid till 31/12".
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val layoutInflater = LayoutInflater.from(context)
            var cellView = convertView
            val viewHolder: ViewHolder

            if (convertView == null) {
                cellView = layoutInflater.inflate(R.layout.cell_coupons, parent, false)
                viewHolder = ViewHolder()
                viewHolder.couponImageView = cellView!!.findViewById(R.id.coupon_imageview)
                viewHolder.couponDiscountCell =
                    cellView.findViewById(R.id.couponDiscountCell)
                viewHolder.couponLabelCell = cellView.findViewById(R.id.couponLabelCell)
                cellView.tag = viewHolder
            } else {
                viewHolder = cellView!!.tag as ViewHolder
            }
            val coupon = coupons[position]
            val validity = "valid till " + coupon.validTill
            viewHolder.couponLabelCell.text = coupon.title
            viewHolder.couponDiscountCell.text = validity
            // When imageUrl is empty, no image load is started and a recycled row's image is cleared.
            if (coupon.imageUrl != "") {
                Glide.with(context).load(coupon.imageUrl).into(viewHolder.couponImageView)
            } else {
                Glide.with(context).clear(viewHolder.couponImageView)
            }
            return cellView
        }

        /**
         * Holds one row's views, so that a recycled row does not have to call findViewById again.
         */
        private inner class ViewHolder {
            internal lateinit var couponImageView: ImageView
            internal lateinit var couponLabelCell: TextView
            internal lateinit var couponDiscountCell: TextView
        }
    }
}

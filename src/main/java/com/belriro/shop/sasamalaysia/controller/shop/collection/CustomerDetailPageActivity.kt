/*
 * Lists the items of one pickup order and lets staff mark the order as collected. onCreate reads
 * the order id, readiness, status and list position from the launching intent, and reads the items
 * from PickupStore. The adapter draws one row per item plus a final button row whose label and
 * enabled state follow isReady and orderStatus. Tapping the button opens a dialog for a code and
 * staff ID, which submitCollection sends, and onCollectionResult handles the outcome. After a
 * success the screen switches to the collected state, and going back returns the row position to
 * the caller with RESULT_OK.
 */
package com.belriro.shop.sasamalaysia.controller.shop.collection

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.model.shop.collection.PickupStore
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.constants.SelectButtonViewHolder
import com.belriro.shop.sasamalaysia.network.shop.collection.CollectionCallback
import com.belriro.shop.sasamalaysia.network.shop.collection.SubmitCollectionTask

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

import java.util.ArrayList
import java.util.Locale

class CustomerDetailPageActivity : AppCompatActivity(), View.OnClickListener, CollectionCallback {
    /**
     * Whether the order can be collected now; it enables the button row and is cleared after a
     * successful collection.
     */
    private var isReady = false
    /**
     * Row index given by the launching screen, sent back unchanged so the caller knows which entry
     * changed; it is 0 when the extra is missing.
     */
    private var position: Int? = null
    /**
     * Set only by a successful collection; onBackPressed sets a result only when it is true.
     */
    private var hasChanged = false
    /**
     * Created in onCreate and shared by submitCollection, onCollectionResult and onDestroy, so it
     * must exist before any of them runs.
     */
    lateinit var loader: ProgressDialog
    /**
     * The adapter reads this field each time it is called, so assigning it after the adapter is
     * attached still takes effect before the first layout pass.
     */
    private var items = ArrayList<PickupStore.OrderItem>()
    private var orderId = ""
    /**
     * Status text shown on the disabled button; it becomes "collected" after a success.
     */
    private var orderStatus = ""

    override fun onClick(view: View?) {
        when (view?.id) {
            // Goes through onBackPressed so the result logic there also runs for the toolbar
            // button.
            R.id.toolbar_default_left_button -> {
                onBackPressed()
            }
        }
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.activity_collection_detail_page)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        this.initToolbar()

        // Anko's helper shows the dialog as it builds it, so it is hidden at once and shown again
        // later by submitCollection.
        this.loader = indeterminateProgressDialog(resources.getString(R.string.loading_title), "")
        AppUtils.instance.hideLoader(loader)

        this.findViewById<RecyclerView>(R.id.collectionRecycleView).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.collectionRecycleView).adapter = CollectionAdapter(this)

        this.items = PickupStore.getOrderItems()

        // Missing extras fall back to an empty string, false or 0.
        this.orderId = intent.getStringExtra("order_id") ?: ""
        this.isReady = intent.getBooleanExtra("ready", false)
        this.orderStatus = intent.getStringExtra("order_status") ?: ""
        this.position = intent.getIntExtra("position", 0)

        val title = "Order ID " + intent.getStringExtra("order_id")
        this.findViewById<TextView>(R.id.toolbar_default_title).text = title
    }

    private fun initToolbar() {
        this.findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        // This screen has no right-hand toolbar action, so that button is hidden and disabled.
        this.findViewById<TextView>(R.id.toolbar_default_right_button).visibility = View.GONE
        this.findViewById<TextView>(R.id.toolbar_default_right_button).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        AppUtils.instance.trackScreen(this, "CollectionDetailPage")
    }

    /**
     * Without setResult, the caller gets the default cancelled result, so it only refreshes when a
     * collection succeeded here.
     */
    override fun onBackPressed() {
        if (this.hasChanged) {
            val returnIntent = Intent()
            returnIntent.putExtra("position", this.position)
            setResult(Activity.RESULT_OK, returnIntent)
        }

        super.onBackPressed()
        // This transition mirrors the one in onCreate, so the screen slides out the way it came
        // in.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    /**
     * Rows 0 to items.size-1 are products and the extra last row is the button; for example, 3
     * items give a count of 4, and position 3 gets view type 1.
     */
    inner class CollectionAdapter internal constructor(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == items.size) {
                1
            } else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                // The bound check keeps the button index from ever reaching items.
                0 -> if (position < items.size) {
                    val item = items[position]
                    (holder as ItemViewHolder).bindItem(item.imageUrl(), item.model(), item.productName(), item.price(), item.quantity(), item.options())
                }
                1 -> {
                    val buttonHolder = holder as SelectButtonViewHolder

                    // When the order is not ready, the button is disabled and shows the raw
                    // status. A status of "collected" in any case, such as "Collected", is
                    // replaced by the localized string.
                    if (! isReady) {
                        buttonHolder.button?.isEnabled = false
                        buttonHolder.button?.text = orderStatus
                        if (orderStatus.lowercase(Locale.getDefault()) == "collected") {
                            buttonHolder.button?.text = resources.getString(R.string.order_collected)
                        }
                    } else {
                        buttonHolder.button?.isEnabled = true
                        buttonHolder.button?.text = resources.getString(R.string.click_to_collect)
                    }


                    // The listener is set again on every bind, and each tap builds a new dialog.
                    buttonHolder.button?.setOnClickListener {
                        val builder = androidx.appcompat.app.AlertDialog.Builder(this@CustomerDetailPageActivity)
                        val content = LinearLayout(this@CustomerDetailPageActivity)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The dialog cannot be cancelled, so only the OK and Cancel buttons close
                        // it.
                        builder.setTitle(context.resources.getString(R.string.enter_code_label))
                            .setCancelable(false)
                        content.orientation = LinearLayout.VERTICAL
                        // setMargins takes pixels, so each field gets 45 px on the left and right.
                        params.setMargins(45, 0, 45, 0)

                        val codeField = EditText(this@CustomerDetailPageActivity)
                        codeField.hint = resources.getString(R.string.enter_code_placeholder)
                        codeField.setHintTextColor(Color.GRAY)
                        codeField.setSingleLine(true)
                        // This numeric password variation shows a number keyboard and masks the
                        // code as it is typed.
                        codeField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

                        val staffIdField = EditText(this@CustomerDetailPageActivity)
                        staffIdField.hint = resources.getString(R.string.staff_id_hint)
                        staffIdField.setHintTextColor(Color.GRAY)
                        staffIdField.setSingleLine(true)
                        staffIdField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        // Keeps the numeric password keyboard but shows the staff ID unmasked
                        staffIdField.transformationMethod = object : PasswordTransformationMethod() {
                            override fun getTransformation(source: CharSequence, view: View): CharSequence {
                                return source
                            }
                        }

                        content.addView(codeField, params)
                        content.addView(staffIdField, params)
                        // Both texts are sent as typed, even when empty. The AlertDialog closes
                        // itself after either button is clicked.
                        builder.setPositiveButton(resources.getString(R.string.okay_button), { dialog, _ ->
                            val code = codeField.text.toString()
                            val staffId = staffIdField.text.toString()

                            submitCollection(code, staffId)
                        })
                        builder.setNegativeButton(resources.getString(R.string.cancel_button), { dialog, _ ->
                            dialog.dismiss()
                        })
                        builder.setView(content)
                        builder.show()
                    }
                }
            }
        }

        /**
         * View type 0 gets the product cell, and any other type gets the shared button cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            val viewHolder: RecyclerView.ViewHolder

            when (viewType) {
                0 -> {
                    val cellView = inflater.inflate(R.layout.cell_collection_detail, parent, false)
                    viewHolder = ItemViewHolder(context, cellView)
                }
                else -> {
                    val cell = inflater.inflate(R.layout.cell_reusable_select_button, parent, false)
                    viewHolder = SelectButtonViewHolder(context, cell)
                }
            }
            return viewHolder
        }
    }

    /**
     * It is nested but not inner, so it takes the Context explicitly and cannot reach the
     * activity's state.
     */
    class ItemViewHolder internal constructor(private var context: Context, view: View) : RecyclerView.ViewHolder(view) {
        private val productImage = itemView.findViewById<ImageView>(R.id.pickupDetailImage)
        private val productTitle = itemView.findViewById<TextView>(R.id.pickupDetailProductName)
        private val productPrice = itemView.findViewById<TextView>(R.id.pickupDetailPrice)
        private val productModel = itemView.findViewById<TextView>(R.id.pickupDetailModel)
        private val productQty = itemView.findViewById<TextView>(R.id.pickupDetailQty)
        private val productOpts = itemView.findViewById<TextView>(R.id.pickupDetailOptions)

        /**
         * Each text value is blanked when it equals the literal text "null"; any other value is
         * shown.
         */
        fun bindItem(imgUrl: String?, model: String?, name: String?, price: String?, qty: String?, opts: ArrayList<PickupStore.OrderOption>?) {
            if (name != "null") {
                this.productTitle?.text = AppUtils.instance.formatText(name)
            } else {
                this.productTitle?.text = ""
            }

            if (model != "null") {
                this.productModel?.text = AppUtils.instance.formatText(model)
            } else {
                this.productModel?.text = ""
            }

            if (price != "null") {
                this.productPrice?.text = price
            } else {
                this.productPrice?.text = ""
            }

            if (qty != "null") {
                // For example, qty "2" is shown as "QTY: 2".
                this.productQty?.text = "QTY: $qty"
            } else {
                this.productQty?.text = ""
            }

            // Glide is only skipped for an empty URL, which clears the image a recycled row still shows.
            if (imgUrl != "") {
                Glide.with(context).load(imgUrl).into(this.productImage!!)
            } else {
                Glide.with(context).clear(this.productImage!!)
            }

            // Options are joined as "name: value" lines, and the trailing newline is dropped. For
            // example, Size M and Color Red give "Size: M\nColor: Red". An empty list leaves an
            // empty string.
            var options = ""
            for (i in 0..(opts!!.size - 1)) {
                options += opts[i].name() + ": " + opts[i].value() + "\n"
            }
            options = options.dropLast(1)
            this.productOpts?.text = AppUtils.instance.formatText(options)
        }
    }

    /**
     * Shows the loader and builds four key=value pairs, including the session token. It encodes
     * them with RequestEncoder and starts SubmitCollectionTask on the URL for the configured
     * "collect" route. The loader stays visible until onCollectionResult hides it.
     */
    private fun submitCollection(pin: String, staffId: String) {
        AppUtils.instance.showLoader(loader)
        val params = listOf(
            "order_id=" + orderId,
            "pin=" + pin,
            "token=" + UserSession.token,
            "staff_id=" + staffId
        )
        val request = RequestEncoder().encode(params)
        val url = "https://shop.retailer.example/index.php?route=app/" + AppConfig.settings.routes["collect"]
        SubmitCollectionTask(request, this).execute(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hiding the loader here keeps the dialog from outliving the activity.
        AppUtils.instance.hideLoader(loader)
    }

    /**
     * Called by SubmitCollectionTask. The message "invalid" goes to session handling, an empty
     * message means no connection, and any other message is shown as text in an alert that cannot
     * be cancelled.
     */
    override fun onCollectionResult(message: Any, isSuccessful: Boolean) {
        AppUtils.instance.hideLoader(loader)

        if (isSuccessful) {
            this.isReady = false
            this.orderStatus = "collected"
            this.hasChanged = true

            // Rebinding the rows sends the button row into the not-ready branch with status
            // "collected", so it shows the disabled localized collected label.
            this.findViewById<RecyclerView>(R.id.collectionRecycleView).adapter?.notifyDataSetChanged()
        } else {
            if (message == "invalid") {
                AppUtils.instance.handleInvalidSession(this)
            } else {
                var msg = ""
                if (message == "") {
                    msg = resources.getString(R.string.no_internet)
                } else {
                    msg = message.toString()
                }
                alert(
                    msg,
                    ""
                ) {
                    positiveButton(android.R.string.ok) {}
                }.show().setCancelable(false)
            }
        }
    }
}

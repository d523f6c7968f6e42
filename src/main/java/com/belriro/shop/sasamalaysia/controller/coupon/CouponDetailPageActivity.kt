/*
 * Shows one coupon picked from the CouponStore lists and lets the user redeem it after entering a
 * PIN. onCreate reads the intent extras to choose the coupon, then loadCouponDetails fills the
 * views and setupButtons routes every button to onClick. The use button opens the PIN dialog in
 * showCouponCodeDialog. A correct PIN raises screen brightness, shows the shared loader, starts
 * CouponRedeemTask with this activity as its callback and shows a barcode dialog. showResult later
 * hides the loader and reports failures, and the saved brightness is restored when either dialog
 * is closed.
 */
package com.belriro.shop.sasamalaysia.controller.coupon

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.data.coupon.CouponStore
import com.belriro.shop.sasamalaysia.data.coupon.CouponStore.Coupon
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.data.settings.AppSettings
import com.belriro.shop.sasamalaysia.network.api.task.CouponRedeemTask
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback
import org.jetbrains.anko.indeterminateProgressDialog

class CouponDetailPageActivity : AppCompatActivity(), View.OnClickListener, ActivityCallback {

    /**
     * The dialog is built in onCreate and hidden at once. It is shown only when a redeem request
     * starts, and hidden again in showResult and onDestroy.
     */
    lateinit var loader:ProgressDialog

    /**
     * Read once in onCreate, before the redeem flow can raise brightness to 255, so the Okay and
     * Cancel buttons can put it back.
     */
    private var originalBrightness: Int = 0
    /**
     * Stays null when sender is neither "0" nor "1", or when positionIndex is past the end of the
     * chosen list.
     */
    private var coupon: Coupon? = null
    /**
     * "0" selects from availableCoupons and "1" selects from usedCoupons.
     */
    private var sender: String = ""
    private var positionIndex: Int = 0

    override  fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon_detail_page)

        // Saved before anything on this screen can change brightness.
        originalBrightness = Settings.System.getInt(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS)

        overridePendingTransition(
            R.anim.enter_from_right,
            R.anim.exit_to_left
        )

        AppUtils.instance
            .prepareScreen(this)

        // Anko's helper shows the dialog as it builds it, so the next call hides it until a redeem
        // request actually needs it.
        loader = indeterminateProgressDialog(
            resources.getString(R.string.loading_title),
            "",
            null
        )

        AppUtils.instance
            .hideLoader(loader)

        // -- set default title
        (findViewById(R.id.toolbar_default_title) as TextView).text = resources.getString(R.string.title_ecoupon)

        //-- read sender
        this.sender = intent.getStringExtra("sender") ?: ""

        // Defaults to 0, the first coupon, when the extra is missing.
        this.positionIndex = intent.getIntExtra("position_id", 0)

        // Example: sender "1" with position_id 2 and three used coupons selects usedCoupons[2].
        // The same index with only two coupons leaves coupon null.
        when (this.sender) {
            "0" -> if (CouponStore
                    .availableCoupons
                    .size > this.positionIndex
            ) {
                this.coupon = CouponStore
                    .availableCoupons[this.positionIndex]
            }
            "1" -> { //-- disable use button
                // Coupons from the used list cannot be redeemed again, so the button only serves
                // as a status label here.
                val redeemButton: Button = this.findViewById<Button>(R.id.useCouponButton)
                redeemButton.isEnabled = false

                if (CouponStore
                        .usedCoupons
                        .size > this.positionIndex
                ) {
                    this.coupon = CouponStore
                        .usedCoupons[this.positionIndex]
                }

                // A non-empty usedDate means the coupon was redeemed, and the label reads "used".
                // An empty date, or no coupon at all, gives the expired label.
                val alreadyUsed: Boolean = if (coupon != null) coupon!!.usedDate != "" else false

                val title: String = if (alreadyUsed) resources.getString(R.string.coupon_used_label) else resources.getString(
                    R.string.coupon_expired_label
                )

                (findViewById(R.id.useCouponButton) as Button).text = title
            }
        }

        //-- load coupon details
        loadCouponDetails()

        //-- setup buttons
        setupButtons()
    }

    /**
     * The toolbar right button opens the account page, the left button goes back, and the use
     * button opens the PIN dialog, all through onClick.
     */
    private fun setupButtons() {

        val buttonAccount: ImageButton = this
            .findViewById<ImageButton>(R.id.toolbar_default_right_button)
        buttonAccount.setOnClickListener(this)

        val buttonBack: ImageButton = this
            .findViewById<ImageButton>(R.id.toolbar_default_left_button)
        buttonBack.setOnClickListener(this)
        // AppUtils decides whether the back button is shown at all.
        buttonBack.visibility = AppUtils.instance
            .backButtonVisibility()

        val useCouponButton: Button = this
            .findViewById<Button>(R.id.useCouponButton)
        useCouponButton.setOnClickListener(this)

        buttonAccount.setImageResource(R.drawable.ic_user)
    }

    private fun loadCouponDetails() {

        //-- load coupon image
        if (this.coupon?.imageUrl != "") {

            Glide
                .with(this)
                .load(this.coupon?.imageUrl)
                .into(findViewById<ImageView>(R.id.couponImage))
        }

        (this.findViewById(R.id.couponTitle) as TextView).text =
            this.coupon?.title

        (this.findViewById(R.id.couponDate) as TextView).text =
            "Valid till ${this.coupon?.validTill}"

        // Example: a discountValue of 12.5 is shown as "Discount value: $12.50".
        val discountValue = this.coupon?.discountValue?.toFloat()
        (this.findViewById(R.id.couponDescription) as TextView).text =
            "Discount value: $" + String.format("%.2f", discountValue)

        (findViewById(R.id.couponTerms) as TextView).text =
            AppUtils.instance
                .formatText(this.coupon?.terms)
    }

    /**
     * Settings are reloaded on every resume, so the couponPin compared in the PIN dialog comes
     * from the latest reload.
     */
    override fun onResume() {

        super.onResume()

        AppUtils.instance
            .trackScreen(this, "CouponDetailPage")

        AppSettings
            .sharedInstance
            .reload()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The super call still runs afterwards, and its result is what gets returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        super.onBackPressed()

        // This plays the reverse of the slide used when the screen opened.
        overridePendingTransition(
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
    }

    override fun onDestroy() {

        super.onDestroy()

        // The loader is hidden so it does not outlive the activity if a redeem request is still
        // pending.
        AppUtils.instance
            .hideLoader(loader)
    }

    override fun onClick(v: View?) {

        // A null view or an unknown id falls through and does nothing.
        when (v?.id) {

            R.id.toolbar_default_left_button -> {
                onBackPressed()
            }

            R.id.toolbar_default_right_button -> {
                AppUtils.instance
                    .openAccountPage(this)
            }

            R.id.useCouponButton -> {
                showCouponCodeDialog()
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with one numeric field. The submit button compares
     * the field against the configured PIN. On a match it redeems and shows the barcode; otherwise
     * it shows an error.
     */
    private fun showCouponCodeDialog() {

        val useButton: Button = this.findViewById<Button>(R.id.useCouponButton)

        val alert = AlertDialog.Builder(this)

        //-- input field container
        val container = LinearLayout(this)

        //-- wrap params
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        alert.setCancelable(false)
        alert
            .setMessage(resources.getString(R.string.enter_code_label))

        container.orientation = LinearLayout.VERTICAL

        //-- add left, right margins
        val leftRightMargin = 45
        // These margins are in pixels, not dp, because LayoutParams takes raw values.
        layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, 0)

        val input = EditText(this)

        input.hint = resources.getString(R.string.enter_code_placeholder)

        input.setHintTextColor(Color.GRAY)

        input.setSingleLine()

        // The field uses a numeric keypad, and the password variation masks the digits as they are
        // typed.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

        container.addView(input, layoutParams)

        alert.setPositiveButton(resources.getString(R.string.submit_button)) { dialog, _ ->

            val couponCode = input.text.toString()

            // This is an exact string comparison, so leading zeros and spaces count.
            if (couponCode == AppSettings.sharedInstance.couponPin) {

                //-- set screen brightness to MAX for barcode scan
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {

                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
                }

                //-- show loader
                AppUtils.instance
                    .showLoader(loader)

                //-- redeem coupon
                val request = RequestEncoder().encode(
                    arrayListOf(
                        "token=" + UserSession.token,
                        "coupon_no=" + this@CouponDetailPageActivity.coupon!!.couponNumber
                    )
                )

                // The endpoint is the fixed base URL plus the route configured under
                // "redeemCoupon". The server's answer comes back through showResult.
                CouponRedeemTask(request, this)
                    .execute("https://store.example/index.php?route=app/" +
                        AppConfig.settings.routes["redeemCoupon"])

                val alertView = layoutInflater.inflate(R.layout.activity_coupon_barcode_view_controller, null)

                val alertBuilder = AlertDialog.Builder(this)

                alertBuilder.setCancelable(false)

                alertBuilder.setView(alertView)

                alertBuilder.create()

                val barcodeLabel = alertView.findViewById<TextView>(R.id.barcodeLabel)
                barcodeLabel.text = this.coupon!!.couponNumber

                val dialog = alertBuilder.show()

                val barcodeOkayBtn = alertView.findViewById<Button>(R.id.barcodeOkayBtn)

                // The button is marked as used right away, without waiting for the server result.
                useButton.text = resources.getString(R.string.coupon_used_label)

                useButton.isEnabled = false

                // Okay puts the saved brightness back and empties both coupon lists, so they must
                // be fetched again before use. It then closes the barcode dialog.
                barcodeOkayBtn.setOnClickListener {

                    AppUtils.instance
                        .setScreenBrightness(this, this
                            .originalBrightness
                        )

                    CouponStore
                        .availableCoupons
                        .clear()

                    CouponStore
                        .usedCoupons
                        .clear()

                    dialog.dismiss()
                }

                val couponBarcode = alertView.findViewById<ImageView>(R.id.barcodeImage)
                // The barcode is drawn as a 900 by 300 CODE_128 image of the coupon number, the
                // same text shown in barcodeLabel.
                renderBarcode(this.coupon?.couponNumber!!, couponBarcode, 900, 300)

            } else {

                // The PIN dialog closes first, so only the error dialog is left on screen.
                dialog.dismiss()

                //-- invalid code
                val errorAlert = AlertDialog.Builder(this)

                errorAlert
                    .setMessage(resources.getString(R.string.invalid_code_message))

                errorAlert
                    .setCancelable(false)

                errorAlert
                    .setNegativeButton(
                        resources
                            .getString(R.string.okay_button),
                        DialogInterface.OnClickListener {
                                dialog, _ -> dialog.dismiss()
                        }
                    )

                errorAlert.show()
            }
        }

        alert
            .setNegativeButton(
                resources
                    .getString(R.string.cancel_button),
                DialogInterface.OnClickListener {
                        // Cancel restores the brightness saved in onCreate before closing the
                        // dialog.
                        dialog, _ ->

                    AppUtils.instance
                        .setScreenBrightness(this, this
                            .originalBrightness
                        )

                    dialog.dismiss()
                }
            )

        alert.setView(container)

        alert.show()
    }

    /**
     * MultiFormatWriter encodes the text into a bit matrix of the requested size, and
     * BarcodeEncoder turns that matrix into a bitmap. If encoding fails, the error is logged and
     * the ImageView keeps its previous content.
     */
    private fun renderBarcode(code: String, barcodeImage: ImageView, barcodeWidth: Int, barcodeHeight: Int) {

        val writer = MultiFormatWriter()

        try {

            val matrix = writer.encode(
                code,
                BarcodeFormat.CODE_128,
                barcodeWidth,
                barcodeHeight
            )

            val encoder = BarcodeEncoder()
            val bitmap = encoder.createBitmap(matrix)
            barcodeImage.setImageBitmap(bitmap)

        } catch (ex: java.lang.Exception) {

            AppUtils.instance
                .log("ERROR", ex.message.toString())
        }
    }

    /**
     * This is the ActivityCallback hook for the redeem task. It always hides the loader, and only
     * a failure produces a message; success shows nothing more, since the barcode is already on
     * screen.
     */
    override fun showResult(message: Any, success: Boolean) {

        AppUtils.instance
            .hideLoader(loader)

        if (!success) {

            AppUtils.instance
                .showError(message, this, this.isFinishing)
        }
    }
}

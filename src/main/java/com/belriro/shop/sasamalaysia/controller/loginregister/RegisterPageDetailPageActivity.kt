/*
 * Runs the second registration screen, where the user fills in personal details, a date of birth,
 * a password and newsletter choices, then submits them. On creation the form is wired up and, when
 * UserSession holds a profile, prefilled from it. Submitting requires the terms checkbox: the
 * fields are copied into properties, stored as a ProfileUpdate in UserSession and encoded for a
 * RegisterRequestTask, with this activity passed as the callback. showResult then hides the shared
 * loader and either opens OTP verification or shows the error.
 */
package com.belriro.shop.sasamalaysia.controller.loginregister

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback
import com.belriro.shop.sasamalaysia.network.request.account.RegisterRequestTask

import org.jetbrains.anko.indeterminateProgressDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RegisterPageDetailPageActivity : AppCompatActivity(), View.OnClickListener,
    ActivityCallback {

    /**
     * Created and immediately hidden in onCreate, then shown on submit and hidden again in
     * showResult and onDestroy.
     */
    lateinit var loader: ProgressDialog

    /**
     * These fields mirror the form and are only filled when buildRegistrationRequest reads the
     * views, except cardNumber, which comes from the stored profile.
     */
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var telephone = ""
    private var dob = ""
    private var cardNumber = ""
    private var password = ""
    private var passwordConfirm = ""
    private var newsletterSms = true
    private var newsletterEmail = true

    private var today: Calendar = Calendar.getInstance()

    /**
     * The picker reports a zero-based month, hence month + 1: choosing 5 March 1990 arrives as
     * month 2, is parsed from "5/3/1990" and is shown as "05/03/1990", the text later sent as dob.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
        today.before(System.currentTimeMillis())
        var dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val date = dateFormat.parse("$day/${month + 1}/$year")
        dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        findViewById<TextView>(R.id.dobField).text = dateFormat.format(date)
    }

    /**
     * With focused true the keyboard is hidden for the view's window; otherwise it is forced open
     * with toggleSoftInput.
     */
    private fun handleSoftInput(view: View, focused: Boolean) {
        if (focused) {
            val imm =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    private fun setupListeners() {
        // The right toolbar button is hidden and disabled, and the left one becomes a close icon
        // that goes back.
        findViewById<TextView>(R.id.toolbar_default_right_button).visibility = View.GONE
        findViewById<TextView>(R.id.toolbar_default_right_button).isEnabled = false
        findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.toolbar_default_left_button).setImageResource(R.drawable.ic_close_white)
        findViewById<CheckBox>(R.id.agreeCheckbox).setOnClickListener(this)
        findViewById<Button>(R.id.submitButton).setOnClickListener(this)
        findViewById<TextView>(R.id.dobField).setOnClickListener(this)
        // Pressing Next on the telephone field hides the keyboard and opens the date picker,
        // because the date-of-birth field is a clickable TextView rather than a text input;
        // returning true consumes the action.
        findViewById<EditText>(R.id.telephoneField)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handleSoftInput(findViewById(R.id.telephoneField), true)
                    findViewById<TextView>(R.id.dobField).performClick()
                    true
                } else {
                    false
                }

            }
    }

    private fun populateFields() {
        // Without a stored profile the member-card row is hidden and cardNumber keeps its initial
        // value.
        if (UserSession.profile != null) {
            val profile =
                UserSession.profile
            findViewById<EditText>(R.id.firstnameField)
                .setText(profile?.firstName)
            findViewById<EditText>(R.id.lastnameField)
                .setText(profile?.lastName)
            findViewById<EditText>(R.id.emailField)
                .setText(profile?.email)
            findViewById<TextView>(R.id.cardNumberField)
                .text = profile?.cardNumber
            // The !! assertions mean a profile whose newsletter flags or card number are null
            // throws here instead of leaving the switches unset.
            val promoSms = profile?.newsletterSms
            findViewById<SwitchCompat>(R.id.newsletterSMSSwitch)
                .isChecked = promoSms!!.toBoolean()
            val promoEmail = profile!!.newsletterEmail
            findViewById<SwitchCompat>(R.id.newsletterEmailSwitch)
                .isChecked = promoEmail!!.toBoolean()
            findViewById<EditText>(R.id.telephoneField)
                .setText(profile.telephone)
            cardNumber = profile.cardNumber!!
            findViewById<ConstraintLayout>(R.id.memberCardRow).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.memberCardRow).visibility = View.GONE
        }
    }

    /**
     * Reads every view at submit time, so later edits are picked up. Each switch is sent as "1" or
     * "0": SMS on and email off give sms=1 and newsletter=0. The email switch travels under the
     * key newsletter, and step=1 is always appended.
     */
    private fun buildRegistrationRequest(): String {
        firstName = findViewById<EditText>(R.id.firstnameField).text.toString()
        lastName = findViewById<EditText>(R.id.lastnameField).text.toString()
        email = findViewById<EditText>(R.id.emailField).text.toString()
        telephone = findViewById<EditText>(R.id.telephoneField).text.toString()
        dob = findViewById<TextView>(R.id.dobField).text.toString()
        password = findViewById<EditText>(R.id.passwordField).text.toString()
        passwordConfirm = findViewById<EditText>(R.id.passwordConfirmField).text.toString()
        newsletterSms = findViewById<SwitchCompat>(R.id.newsletterSMSSwitch).isChecked
        newsletterEmail = findViewById<SwitchCompat>(R.id.newsletterEmailSwitch).isChecked

        val newsletterEmailString = if (newsletterEmail) "1" else "0"
        val newsletterSmsString = if (newsletterSms) "1" else "0"

        // The SMS flag comes before the email flag in this constructor, the reverse of the
        // property order above.
        val profileUpdate = UserSession.ProfileUpdate(
            firstName,
            lastName,
            email,
            telephone,
            dob,
            password,
            passwordConfirm,
            newsletterSmsString,
            newsletterEmailString,
            cardNumber
        )
        // The same values are kept in UserSession as a side effect, separate from the encoded
        // string returned.
        UserSession.profileUpdate = profileUpdate
        return RequestEncoder().encode(
            listOf(
                "firstname=$firstName", "lastname=$lastName", "email=$email",
                "telephone=$telephone", "dob=$dob", "password=$password",
                "confirm=$passwordConfirm", "sms=$newsletterSmsString",
                "newsletter=$newsletterEmailString", "card_number=$cardNumber", "step=1"
            )
        )
    }

    /**
     * A stateless singleton, so every warning dialog shares one instance, which only dismisses the
     * dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The loader is hidden first in both branches. On success the OTP screen is started without
     * finishing this one, so going back returns to the filled form.
     */
    override fun showResult(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (success) {
            val intent = Intent(this, VerifyOTPPageActivity::class.java)
            startActivity(intent)
        } else {
            AppUtils.instance.showError(
                message, this,
                isFinishing
            )
        }
    }

    /**
     * finish is called after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The close button reuses the back behaviour.
            R.id.toolbar_default_left_button -> onBackPressed()
            R.id.dobField -> {
                val picker = DatePickerDialog(
                    this, dateSetListener, today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)
                )

                // today holds the time the activity was created, so later dates cannot be
                // picked and the picker opens on that day.
                picker.datePicker.maxDate = today.timeInMillis

                picker.show()

            }
            // When the checkbox is unchecked, only a non-cancelable warning appears and no request
            // is built.
            R.id.submitButton -> {
                val agreed = findViewById<CheckBox>(R.id.agreeCheckbox).isChecked
                if (agreed) {
                    AppUtils.instance.showLoader(loader)
                    // The URL appends the configured register route; a missing or non-String entry
                    // makes the as String cast throw before the task runs.
                    RegisterRequestTask(
                        buildRegistrationRequest(), this
                    ).execute(
                        "https://store.example/index.php?route=app/" + AppConfig.settings.routes["register"] as String
                    )
                } else {
                    // With setCancelable(false), the OK button is the only way to close the
                    // warning.
                    val alert = AlertDialog.Builder(this)
                    alert.setCancelable(false)
                    alert.setMessage(this.resources.getString(R.string.register_warning))
                    alert.setPositiveButton(
                        this.resources.getString(R.string.okay_button),
                        DismissClickListener
                    )
                    alert.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_register_detail_page)
        findViewById<TextView>(R.id.tncLabel).movementMethod = LinkMovementMethod.getInstance()
        // Anko's indeterminateProgressDialog shows the dialog as it builds it, which is why it is
        // hidden straight after.
        loader = indeterminateProgressDialog(
            this.resources.getString(R.string.loading_title), ""
        )
        // The loader is assigned here so the submit handler, showResult and onDestroy can use it;
        // reading it before this line would throw.
        AppUtils.instance.hideLoader(loader)
        findViewById<TextView>(R.id.toolbar_default_title).text =
            this.resources.getString(R.string.title_register_account)
        // Listeners are wired before the fields are prefilled.
        setupListeners()
        populateFields()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hiding the loader here covers a request still running when the activity is destroyed.
        AppUtils.instance.hideLoader(loader)
    }

    override fun onResume() {
        super.onResume()
        // The screen is reported each time the activity resumes, not only on first creation.
        AppUtils.instance.trackScreen(this, "RegisterDetailPage")
    }
}

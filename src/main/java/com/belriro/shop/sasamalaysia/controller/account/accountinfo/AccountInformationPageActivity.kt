/*
 * Loads the member's details when the page opens and later saves the edited name. Both requests go
 * through AccountInfoTask with this activity as callback, so both answers reach onResult. The
 * saving flag tells onResult which request it is answering: while false it fills the fields from
 * UserSession.profile; while true it stores card details in shared preferences and compares the
 * typed telephone with the profile's. A changed number starts an OtpRequestTask, whose answer
 * arrives in onOtpSent and opens the verify page. One progress dialog, loader, is shown and hidden
 * across all three steps and once more on destroy.
 */
package com.belriro.shop.sasamalaysia.controller.account.accountinfo

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.controller.loginregister.VerifyOTPPageActivity
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.network.BaseTask
import com.belriro.shop.sasamalaysia.network.request.account.OtpCallback
import com.belriro.shop.sasamalaysia.network.request.account.OtpRequestTask
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoTask
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoCallback
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * The member's details as the server holds them. The name is saved at once; a new mobile number
 * is sent a one-time password and changes on the OTP page once that is verified.
 */
class AccountInformationPageActivity : AppCompatActivity(), View.OnClickListener,
    AccountInfoCallback, OtpCallback {
    private lateinit var loader: ProgressDialog
    /**
     * Set by a submit click and cleared in onResult only after a successful save. While it is
     * false, a success means the initial load. A failed save returns before the reset, so the flag
     * stays true until a save succeeds.
     */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_information_page)
        findViewById<TextView>(R.id.toolbar_default_title).setText(R.string.title_account_information)
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<View>(R.id.submitButton).setOnClickListener(this)
        loader = indeterminateProgressDialog(getString(R.string.loading_title), "")
        send(AccountInfoTask(RequestEncoder().encode(listOf("token=${UserSession.token}")), this), "info")
    }

    /**
     * Builds the request address from the app route base plus the path that
     * AppConfig.settings.routes holds for the route name, such as "info" or "accountEdit". A key
     * missing from that map appends the text null.
     */
    private fun send(task: BaseTask, route: String) {
        task.execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes[route])
    }

    /**
     * Reads the current text of an EditText by id. It is used for both name fields and the
     * telephone field.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    override fun onClick(view: View) {
        if (view.id == R.id.toolbar_default_left_button) {
            onBackPressed()
            return
        }
        // Marks the next onResult as the answer to a save, not to the initial load.
        saving = true
        AppUtils.instance.showLoader(loader)
        // Only the token and the two names are sent here; a new telephone goes through the OTP
        // request in onResult instead.
        val params = listOf("token=${UserSession.token}", "firstname=${text(R.id.firstnameField)}",
            "lastname=${text(R.id.lastnameField)}")
        send(AccountInfoTask(RequestEncoder().encode(params), this), "accountEdit")
    }

    override fun onResult(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        // On failure the error is shown and nothing else changes, including the saving flag.
        if (!success) return AppUtils.instance.showError(message, this, isFinishing)
        // The profile must be present whenever a success arrives; a null here throws.
        val profile = UserSession.profile!!
        if (!saving) {
            findViewById<EditText>(R.id.firstnameField).setText(profile.firstName)
            findViewById<EditText>(R.id.lastnameField).setText(profile.lastName)
            findViewById<TextView>(R.id.emailField).text = profile.email
            findViewById<EditText>(R.id.telephoneField).setText(profile.telephone)
            return
        }
        saving = false
        // The member card page shows these when it opens without asking the server.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("username", "${profile.firstName} ${profile.lastName}").putString("barcode", profile.barcode)
            .putString("no_member_text", profile.memberText).putString("card", profile.cardImage).apply()
        // Compares the field with the profile as read after the save. Equal text ends with the
        // updated message. Any other text, even one differing only by a space, asks for an OTP.
        val telephone = text(R.id.telephoneField)
        if (telephone == profile.telephone) {
            AlertDialog.Builder(this).setMessage(R.string.account_updated_label)
                .setPositiveButton(android.R.string.ok, null).show()
        } else {
            // Shown again because it was hidden at the top of this method.
            AppUtils.instance.showLoader(loader)
            send(OtpRequestTask(RequestEncoder().encode(listOf("telephone=$telephone")), this), "editOTP")
        }
    }

    override fun onOtpSent(seconds: Int, message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (!success) return AppUtils.instance.showError(message, this, isFinishing)
        // Passes the typed number, the server's message text and the countdown seconds to the
        // verify page.
        startActivity(Intent(this, VerifyOTPPageActivity::class.java)
            .putExtra("changeMobileNo", text(R.id.telephoneField))
            .putExtra("otpText", message.toString())
            .putExtra("countdown", seconds))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the dialog in case a request is still pending when the page goes away.
        AppUtils.instance.hideLoader(loader)
    }
}

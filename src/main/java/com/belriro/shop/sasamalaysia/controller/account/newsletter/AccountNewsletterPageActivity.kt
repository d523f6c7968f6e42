/*
 * Loads the member's newsletter flags when the page opens and saves the two switches on submit.
 * Both requests go through AccountInfoTask with this activity as callback. Every request carries
 * the session token first, followed by any extra parameters. The saving flag tells onResult
 * whether a success answers a save, which shows the updated message, or the initial load, which
 * sets the switches from UserSession.profile.
 */
package com.belriro.shop.sasamalaysia.controller.account.newsletter

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoTask
import com.belriro.shop.sasamalaysia.network.task.account.AccountInfoCallback
import org.jetbrains.anko.indeterminateProgressDialog

/** The member's newsletter choices, by SMS and by email, as the server holds them. */
class AccountNewsletterPageActivity : AppCompatActivity(), View.OnClickListener, AccountInfoCallback {
    private lateinit var loader: ProgressDialog
    /**
     * True between a submit and its successful answer; a failed save leaves it set.
     */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_newsletter_page)
        findViewById<TextView>(R.id.toolbar_default_title).setText(R.string.title_newsletter)
        findViewById<View>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<View>(R.id.submitButton).setOnClickListener(this)
        loader = indeterminateProgressDialog(getString(R.string.loading_title), "")
        send(listOf(), "info")
    }

    /**
     * Prepends the token to the given parameters, so the load sends only the token. The route name
     * picks the path from AppConfig.settings.routes.
     */
    private fun send(params: List<String>, route: String) {
        AccountInfoTask(RequestEncoder().encode(listOf("token=${UserSession.token}") + params), this)
            .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes[route])
    }

    private fun switch(id: Int) = findViewById<SwitchCompat>(id)

    override fun onClick(view: View) {
        if (view.id == R.id.toolbar_default_left_button) {
            onBackPressed()
            return
        }
        saving = true
        AppUtils.instance.showLoader(loader)
        // Each switch becomes "1" when on and "0" when off. For example, SMS on and email off
        // sends sms=1 and newsletter=0.
        send(listOf("sms=" + (if (switch(R.id.newsletterSMSSwitch).isChecked) "1" else "0"),
            "newsletter=" + (if (switch(R.id.newsletterEmailSwitch).isChecked) "1" else "0")), "accountEdit")
    }

    override fun onResult(message: Any, success: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (!success) return AppUtils.instance.showError(message, this, isFinishing)
        if (saving) {
            saving = false
            AlertDialog.Builder(this).setMessage(R.string.account_updated_label)
                .setPositiveButton(android.R.string.ok, null).show()
        } else {
            // Only the exact text "true" turns a switch on. Any other value, or a missing profile,
            // leaves it off.
            switch(R.id.newsletterSMSSwitch).isChecked = "true" == UserSession.profile?.newsletterSms
            switch(R.id.newsletterEmailSwitch).isChecked = "true" == UserSession.profile?.newsletterEmail
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.instance.hideLoader(loader)
    }
}

/*
 * Lists the signed-in user's saved addresses and opens the detail screen to view one or add a new
 * one. The ListView shows the shared AddressBook.entries directly. AddressListTask is sent the
 * session token, and onRequestFinished stops the loader and the refresh spinner, then redraws the
 * rows. On each resume, a saved app code with no session token sends VerifyRequestTask first;
 * onAuthCodeReceived then saves the login and loads the list. Otherwise the list is requested
 * after a short delay. loader is created in onCreate and must exist before any of these paths run.
 */
package com.belriro.shop.sasamalaysia.controller.account.address

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.account.AddressBook
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.network.callback.AddressListCallback
import com.belriro.shop.sasamalaysia.network.task.address.AddressListTask
import com.belriro.shop.sasamalaysia.network.listener.AuthCallback
import com.belriro.shop.sasamalaysia.network.task.auth.VerifyRequestTask
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class AccountAddressPageActivity : AppCompatActivity(), View.OnClickListener, AuthCallback,
        AddressListCallback {
    /**
     * Created in onCreate. Each request shows it, and onRequestFinished or onDestroy hides it.
     */
    lateinit var loader: ProgressDialog

    /**
     * Set up button clicks
     */
    private fun setupButtons() {
        findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.toolbar_default_right_button).setOnClickListener(this)
    }

    private fun setupAddressList() {
        // Pull-to-refresh empties AddressBook.entries before requesting the list again; the
        // spinner it starts is stopped in onRequestFinished.
        findViewById<SwipeRefreshLayout>(R.id.addressSwipeContainer).setOnRefreshListener {
            AddressBook.entries.clear()
            AppUtils.instance.showLoader(loader)
            val params = listOf(
                    "token=${UserSession.token}"
            )
            val encodedParams = RequestEncoder().encode(params);
            val addressListTask = AddressListTask(encodedParams, this)
            addressListTask.execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["address"])
        }
        findViewById<ListView>(R.id.addressListView).adapter = AddressAdapter(this)
        // The tapped position indexes AddressBook.entries directly, the same list the adapter
        // counts, so the two must stay in step between a redraw and a tap. Here the detail screen
        // gets sender "1" with an address_id, while the toolbar's right button sends sender "0"
        // with no id.
        findViewById<ListView>(R.id.addressListView).setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
            val addressDetailPage = Intent(this, AccountAddressDetailViewController::class.java)
            addressDetailPage.putExtra("address_id", AddressBook.entries[position].id)
            addressDetailPage.putExtra("sender", "1")
            startActivity(addressDetailPage)
        }
    }

    /**
     * Store the received code and token, then reload the address list
     * @param code Received code
     * @param token Received token
     */
    override fun onAuthCodeReceived(code: String, token: String) {
        // The list request below reads UserSession.token after saveLogin has stored the received
        // values.
        AppUtils.instance.saveLogin(this, code, token)
        AppUtils.instance.showLoader(loader)

        val params = listOf(
                "token=${UserSession.token}"
        )
        val encodedParams = RequestEncoder().encode(params);
        val addressListTask = AddressListTask(encodedParams, this)
        addressListTask.execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["address"])
    }

    /**
     * The saved login no longer holds: forget it
     */
    override fun onAuthCancelled() {
        AppUtils.instance.handleLogout(this)
    }

    public override fun onBackPressed() {
        super.onBackPressed()

        // Plays the reverse of the slide-in animation set in onCreate.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)

        finish()
    }

    /**
     * Handle toolbar button click events
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.toolbar_default_left_button -> {
                onBackPressed()
            }
            R.id.toolbar_default_right_button -> {
                val addressDetailPage = Intent(this, AccountAddressDetailViewController::class.java)
                addressDetailPage.putExtra("sender", "0")
                startActivity(addressDetailPage)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_address_page)

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)

        // The dialog is hidden as soon as it is built, so it only appears when a request starts.
        loader = indeterminateProgressDialog(resources.getString(R.string.loading_title), "")
        AppUtils.instance.hideLoader(loader)

        (findViewById<TextView>(R.id.toolbar_default_title)).text = resources.getString(R.string.title_address)

        setupAddressList()
        setupButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog if a request is still running when the screen goes away.
        AppUtils.instance.hideLoader(loader)
    }

    public override fun onResume() {
        super.onResume()

        // Track this screen
        AppUtils.instance.trackScreen(this, "AccountAddressPage")

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        
        // If an app code is saved but there is no token yet, verify for a new token
        if (prefs.getString("app_code", null) !== null && UserSession.token == "") {
            // If no email is saved, the string template sends the text null in its place.
            val params = listOf(
                    "email=${prefs.getString("email", null)}",
                    "app_code=${prefs.getString("app_code", null)}"
            )
            val encodedParams = RequestEncoder().encode(params);
            val verifyRequestTask = VerifyRequestTask(encodedParams, this)
            verifyRequestTask.execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["verify"])
        } else {

            // short delay before showing the loader and loading the addresses
            Handler().postDelayed({
                // Runs 10 ms later on the main thread's Handler, after onResume has returned.
                AppUtils.instance.showLoader(loader)

                val params = listOf(
                        "token=${UserSession.token}"
                )
                val encodedParams = RequestEncoder().encode(params);
                val addressListTask = AddressListTask(encodedParams, this)
                addressListTask.execute("https://shop.example/index.php?route=app/" + AppConfig.settings.routes["address"])
            }, 10)
        }
    }

    /**
     * Shared by the resume load, pull-to-refresh and the post-login load, so it always hides the
     * loader and stops the spinner before checking the outcome.
     */
    override fun onRequestFinished(message: Any, success: Boolean) {

        val appUtils = AppUtils.instance

        appUtils.hideLoader(loader)

        val addressSwipeLayout = findViewById<SwipeRefreshLayout>(R.id.addressSwipeContainer)
        // Stops the pull-to-refresh spinner started by the swipe listener, whatever the outcome.
        addressSwipeLayout.isRefreshing = false

        if (success) {
            // An empty result still counts as success: the user is told no address was found, and
            // the empty list is drawn.
            if (AddressBook.entries.count() == 0) {
                val noAddressMessage = resources.getString(R.string.no_address_found_label)

                alert(noAddressMessage, "") {
                    positiveButton(android.R.string.ok) {
                    }
                }.show()
            }

            // Makes each visible row call getView again, which re-reads AddressBook.entries.
            findViewById<ListView>(R.id.addressListView).invalidateViews()

        } else {

            // isFinishing is passed so showError knows whether this screen is already closing.
            appUtils.showError(message, this, this.isFinishing)
        }
    }

    /**
     * Holds no copy of the data: the count and each row's text come straight from
     * AddressBook.entries, so the rows change only when that shared list changes and the views are
     * redrawn.
     */
    private class AddressAdapter(context: Context) : BaseAdapter() {
        private val context: Context

        init {
            this.context = context
        }

        override fun getCount(): Int {
            return AddressBook.entries.count()
        }

        /**
         * Rows are looked up by position in AddressBook.entries, not through getItem.
         */
        override fun getItem(position: Int): Any {
            return ""
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            val layoutInflater = LayoutInflater.from(context)
            val view: View
            val viewHolder: ViewHolder

            // Only a new row inflates the layout and looks up addressName; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.cell_account_address, viewGroup, false)
                viewHolder = ViewHolder()
                viewHolder.addressName = view.findViewById(R.id.addressName)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            // Every entry's name must be non-null, or the !! throws while the row is drawn.
            viewHolder.addressName.text = AppUtils.instance.formatText(AddressBook.entries[position].name!!)

            return view
        }

        private class ViewHolder {
            lateinit var addressName: TextView
        }
    }
}

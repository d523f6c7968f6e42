/*
 * Shows a paged list of pickup orders kept in the shared PickupStore and opens a detail screen for
 * a tapped order. Each load shows the loader, sends the session token and page number through
 * PickupListTask, and gets the answer back in onResult, which picks between the empty label and
 * the list and then notifies the adapter. onResume and pull-to-refresh clear the store and start
 * again from page 1. Stopping the scroll on the last row asks for the next page while fewer items
 * are held than the store's total. The adapter binds every row from PickupStore by position.
 */
package com.belriro.shop.sasamalaysia.controller.shop.collection

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belriro.shop.sasamalaysia.R
import com.belriro.shop.sasamalaysia.data.session.UserSession
import com.belriro.shop.sasamalaysia.model.shop.collection.PickupStore
import com.belriro.shop.sasamalaysia.constants.AppConfig
import com.belriro.shop.sasamalaysia.constants.AppUtils
import com.belriro.shop.sasamalaysia.constants.RequestEncoder
import com.belriro.shop.sasamalaysia.service.shop.collection.PickupListTask
import com.belriro.shop.sasamalaysia.service.shop.collection.PickupListListener

import org.jetbrains.anko.indeterminateProgressDialog

class CollectionPageActivity : AppCompatActivity(), View.OnClickListener, PickupListListener {

    lateinit var loader: ProgressDialog
    /**
     * One-based page number sent with each request; it goes back to 1 whenever the store is
     * cleared and is raised only by the scroll listener.
     */
    private var page = 1

    /**
     * Builds the form fields in order, for example ["token=<token>", "page=3"] on the third page,
     * encodes them, and runs a new task against the route stored under "collections" in AppConfig.
     */
    private fun reloadPickups(){
        AppUtils.instance.showLoader(loader)
        val params = ArrayList<String>()
        params.add("token=" + UserSession.token)
        params.add("page=$page")
        val body = RequestEncoder().encode(params)
        val networkTask = PickupListTask(body, this)
        networkTask.execute("https://shop.example/index.php?route=app/" +
                AppConfig.settings.routes["collections"])
    }

    /**
     * Only the toolbar's left button is wired to this listener, and it acts as back.
     */
    override fun onClick(v: View?) {
        if (v != null){
            when(v.id){
                R.id.toolbar_default_left_button -> onBackPressed()
            }
        }
    }

    /**
     * The right button is hidden and disabled, so only the left one responds.
     */
    private fun createToolbar(){
        findViewById<ImageButton>(R.id.toolbar_default_left_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.toolbar_default_right_button).visibility = View.GONE
        findViewById<ImageButton>(R.id.toolbar_default_right_button).isEnabled = false
    }

    /**
     * The loader is hidden on both outcomes. On success with zero items, for example a refresh
     * that returns no pickups, the label shows and the list hides. On failure the result and the
     * finishing flag go to showError.
     */
    override fun onResult(result: Any, status: Boolean) {
        AppUtils.instance.hideLoader(loader)
        if (status){
            if (PickupStore.getItems().size != 0){
                findViewById<TextView>(R.id.empty_collection_label).visibility = View.GONE
                findViewById<ListView>(R.id.collectionListView).visibility = View.VISIBLE
            }
            else{
                findViewById<TextView>(R.id.empty_collection_label).visibility = View.VISIBLE
                findViewById<ListView>(R.id.collectionListView).visibility = View.GONE
            }
            findViewById<SwipeRefreshLayout>(R.id.collectionSwipeContainer).isRefreshing = false
            // The adapter reads PickupStore directly; the list is told its data changed, so it takes
            // the new number of items before its next layout.
            (findViewById<ListView>(R.id.collectionListView).adapter as BaseAdapter).notifyDataSetChanged()
        }
        else{
            AppUtils.instance.showError(result, this, isFinishing)
        }
    }

    /**
     * Request code 1 matches the item click below. The row at the returned position, which
     * defaults to 0, is marked "Collected" and not ready, and invalidateViews redraws the visible
     * rows without a fetch. onResume runs next and reloads from page 1, so these local edits last
     * only until that reload answers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                val position = data!!.getIntExtra("position", 0)
                PickupStore.getItems()[position].setStatus("Collected")
                PickupStore.getItems()[position].setReady(false)
                findViewById<ListView>(R.id.collectionListView).invalidateViews()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_page)
        createToolbar()
        // Created here because onResume's first reloadPickups reads this lateinit field, and
        // onCreate always runs before onResume.
        loader = indeterminateProgressDialog(resources.getString(R.string.loading_title), "", null)
        findViewById<TextView>(R.id.toolbar_default_title).text = resources.getString(R.string.pickup_title)
        // Pull-to-refresh throws away every loaded page and restarts at page 1.
        findViewById<SwipeRefreshLayout>(R.id.collectionSwipeContainer).setOnRefreshListener {
            PickupStore.getItems().clear()
            page = 1
            reloadPickups()
        }
        findViewById<ListView>(R.id.collectionListView).adapter = PickupAdapter(this)
        // Copies the tapped pickup's order items into PickupStore for the detail screen. The
        // position extra is what onActivityResult later reads to find the same row.
        findViewById<ListView>(R.id.collectionListView).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this, CustomerDetailPageActivity::class.java)
            PickupStore.setOrderItems(PickupStore.getItems()[position].getOrderItems()!!)
            intent.putExtra("order_id", PickupStore.getItems()[position].getOrderId())
            intent.putExtra("ready", PickupStore.getItems()[position].isReady())
            intent.putExtra("order_status", PickupStore.getItems()[position].getStatus())
            intent.putExtra("position", position)
            startActivityForResult(intent, 1)
        }

        findViewById<ListView>(R.id.collectionListView).setOnScrollListener(object : AbsListView.OnScrollListener{
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Checked only when scrolling stops. For example, with 20 items held and a total
                // of 45, a last visible position of 19 equals 20 - 1 and 20 < 45, so page becomes
                // 2. Once all 45 are held, 45 < 45 fails and paging stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    val lastItem = findViewById<ListView>(R.id.collectionListView).lastVisiblePosition
                    if (lastItem == PickupStore.getItems().size-1){
                        // Load the next page only while more pickups remain on the server
                        if (PickupStore.getItems().size < PickupStore.getTotal().toInt()){
                            page++
                            reloadPickups()
                        }
                    }
                }
            }

            // Left empty because paging is decided only in onScrollStateChanged.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })
    }

    /**
     * Hides the loader so the dialog does not stay showing after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.instance.hideLoader(loader)
    }

    /**
     * Runs on first display and on every return, including coming back from the detail screen, so
     * the list is always rebuilt from page 1.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.instance.trackScreen(this, "CollectionPage")
        PickupStore.getItems().clear()
        page = 1
        reloadPickups()
    }


    /**
     * Holds no data of its own. The count and every row come from PickupStore at call time.
     */
    private inner class PickupAdapter(private val context: Context) : BaseAdapter(){

        override fun getCount(): Int {
            if (PickupStore.getItems().size != 0){
                return PickupStore.getItems().size
            }
            return 0
        }

        /**
         * Returns a fixed empty string, because rows bind from the store by position instead.
         */
        override fun getItem(position: Int): Any {
            return ""
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Fresh rows are inflated and their TextViews cached in a ViewHolder stored as the view's
         * tag. Recycled rows reuse that holder, so each row's views are looked up only once.
         */
        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {

            val holder: ViewHolder
            val layoutInflater = LayoutInflater.from(context)
            var view : View?
            if (convertView == null){
                view = layoutInflater.inflate(R.layout.cell_collection, viewGroup, false)
                val orderIdView = view!!.findViewById<TextView>(R.id.pickupID)
                val locationView = view.findViewById<TextView>(R.id.pickupLocation)
                val dateView = view.findViewById<TextView>(R.id.pickupDate)
                val statusView = view.findViewById<TextView>(R.id.pickupStatus)
                holder = ViewHolder()
                holder.setOrderIdView(orderIdView)
                holder.setLocationView(locationView)
                holder.setDateView(dateView)
                holder.setStatusView(statusView)
                view.tag = holder
            }
            else{
                view = convertView
                holder = view.tag as ViewHolder
            }
            // Every bound field is written on each call, so a recycled row shows nothing from the
            // item it held before.
            val orderIdText = "Order ID: " + PickupStore.getItems()[position].getOrderId()
            holder.getOrderIdView().text = orderIdText
            holder.getLocationView().text = AppUtils.instance.formatLocation(PickupStore.getItems()[position].getLocation())
            val statusText = "Status: " + PickupStore.getItems()[position].getStatus()
            holder.getStatusView().text = statusText
            return view
        }

        /**
         * The lateinit fields are filled once when a row is inflated. Reading one before its
         * setter runs throws UninitializedPropertyAccessException.
         */
        private inner class ViewHolder {
            lateinit var pickupOrderID : TextView
            lateinit var pickupLocation : TextView
            lateinit var pickupStatus : TextView

            fun getOrderIdView() : TextView{
                return pickupOrderID
            }

            fun getLocationView() : TextView{
                return pickupLocation
            }

            fun getStatusView(): TextView{
                return pickupStatus
            }

            fun setOrderIdView(view : TextView){
                pickupOrderID = view
            }

            fun setLocationView(view : TextView){
                pickupLocation = view
            }

            /**
             * Keeps nothing, so the holder has no date view and getView never writes the
             * pickupDate field.
             */
            fun setDateView(view : TextView){
                // Do Nothing
            }

            fun setStatusView(view: TextView){
                pickupStatus = view
            }
        }
    }
}

/*
 * Requests the member's orders with OrderListTask when the page opens, passing the session token
 * and this activity as listener. The answer arrives in onOrderListResult. It copies the orders
 * into the orders field and fills the adapter with one formatted row per order, in the order
 * received. The orders field and the adapter rows therefore share positions, which lets the click
 * handler map a tapped row back to its order. Slide animations are set on entry and on back, and
 * the loader is hidden both on result and on destroy.
 */
package com.belriro.shop.sasamalaysia.controller.account.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.api.orders.OrderListListener;
import com.belriro.shop.sasamalaysia.network.api.orders.OrderListTask;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.ArrayList;
import java.util.Collections;

/** The member's orders, newest first; a tap opens the order's detail page. */
public final class AccountOrdersPageActivity extends AppCompatActivity implements View.OnClickListener, OrderListListener {
    /**
     * Kept in step with the adapter: index i in this list is row i on screen.
     */
    private final ArrayList<UserSession.Order> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_orders_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        ((TextView) findViewById(R.id.toolbar_default_title)).setText(R.string.title_orders);
        findViewById(R.id.toolbar_default_left_button).setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.ordersListView);
        list.setAdapter(adapter);
        // Looks up the tapped position in orders. The same order id goes in both the orderID and
        // docID extras.
        list.setOnItemClickListener((parent, view, position, id) -> {
            String orderId = orders.get(position).getOrderId();
            startActivity(new Intent(this, AccountOrderDetailPageActivity.class)
                    .putExtra("orderID", orderId).putExtra("docID", orderId));
        });
        // Created while the order request runs; onOrderListResult hides it.
        loader = AndroidDialogsKt.indeterminateProgressDialog(this, getString(R.string.loading_title), "", null);
        new OrderListTask(new RequestEncoder().encode(Collections.singletonList("token=" + UserSession.INSTANCE.getToken())), this)
                .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("orders"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "AccountOrdersPage");
    }

    @Override
    public void onOrderListResult(ArrayList<UserSession.Order> result, Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        if (!success) {
            AppUtils.instance.showError(message, this, isFinishing());
            return;
        }
        // Cleared before adding, so a repeated result replaces the list rather than appending to
        // it. On failure the method has already returned, so the old rows stay.
        orders.clear();
        orders.addAll(result);
        adapter.clear();
        for (UserSession.Order order : orders) {
            // Each row is order_row_text filled with the id, date, status and total, in that
            // order.
            adapter.add(getString(R.string.order_row_text, order.getOrderId(), order.getDate(), order.getStatus(), order.getTotal()));
        }
    }

    @Override
    public void onClick(View view) {
        // The only view with this listener is the toolbar back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the entry animations, so the page slides out to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.instance.hideLoader(loader);
    }
}

/*
 * Requests the member's points transactions with TransactionListTask, passing the session token
 * and this activity as listener. onResponse receives only a message and a success flag. It reads
 * the list from the shared TransactionStore singleton, which both the row builder and the click
 * handler use. Each row is transaction_row_text filled with the receipt number, date, store and
 * points. A tap passes the receipt number at that position to the detail page as transaction_id.
 */
package com.belriro.shop.sasamalaysia.controller.account.transaction;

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
import com.belriro.shop.sasamalaysia.model.objects.TransactionStore;
import com.belriro.shop.sasamalaysia.network.request.task.TransactionListener;
import com.belriro.shop.sasamalaysia.network.request.task.TransactionListTask;

import org.jetbrains.anko.AndroidDialogsKt;

import java.util.Collections;

/** The member's points transactions, newest first; a tap opens the receipt's items. */
public final class AccountTransactionPageActivity extends AppCompatActivity implements View.OnClickListener, TransactionListener {
    private ArrayAdapter<String> adapter;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_transaction_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        ((TextView) findViewById(R.id.toolbar_default_title)).setText(R.string.title_points);
        findViewById(R.id.toolbar_default_left_button).setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.transactionListView);
        list.setAdapter(adapter);
        // Indexes TransactionStore at tap time, so a row matches its transaction only while the
        // store holds the list the adapter was built from.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, AccountTransactionDetailPageActivity.class)
                .putExtra("transaction_id", TransactionStore.INSTANCE.getTransactions().get(position).getReceiptNumber())));
        // Created while the request runs; onResponse hides it.
        loader = AndroidDialogsKt.indeterminateProgressDialog(this, getString(R.string.loading_title), "", null);
        new TransactionListTask(new RequestEncoder().encode(Collections.singletonList("token=" + UserSession.INSTANCE.getToken())), this)
                .execute("https://shop.example/index.php?route=app/" + AppConfig.settings.getRoutes().get("transactions"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.instance.trackScreen(this, "AccountTransactionPage");
    }

    @Override
    public void onResponse(Object message, boolean success) {
        AppUtils.instance.hideLoader(loader);
        if (!success) {
            AppUtils.instance.showError(message, this, isFinishing());
            return;
        }
        // All rows are rebuilt on each successful answer; a failure keeps the previous rows.
        adapter.clear();
        for (TransactionStore.Transaction transaction : TransactionStore.INSTANCE.getTransactions()) {
            adapter.add(getString(R.string.transaction_row_text, transaction.getReceiptNumber(), transaction.getDate(),
                    transaction.getStore(), transaction.getPoints()));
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
        // Reverses the entry slide, so the page leaves to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.instance.hideLoader(loader);
    }
}

/*
 * Wires the main screen's entry views and its list together. A tap on an entry either starts
 * another activity or calls show, which empties the list and starts one request task. That task's
 * callback (onStoresLoaded, onResult or onInboxLoaded) fills the list through addRow. rows and
 * rowScreens are kept index for index, so onItemClick starts the Intent at the tapped position.
 * The field shown remembers the listed entry so onResume can load it again, and onCreate may set
 * it from the launch extras before the first onResume. A push message waits in notification until
 * the first inbox load shows it.
 */
package com.belriro.shop.sasamalaysia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.controller.account.AccountPageActivity;
import com.belriro.shop.sasamalaysia.controller.coupon.CouponDetailPageActivity;
import com.belriro.shop.sasamalaysia.controller.coupon.CouponScannerPageActivity;
import com.belriro.shop.sasamalaysia.controller.inbox.InboxDetailPageActivity;
import com.belriro.shop.sasamalaysia.controller.location.LocationDetailPageActivity;
import com.belriro.shop.sasamalaysia.controller.loginregister.LoginPageViewController;
import com.belriro.shop.sasamalaysia.controller.more.ContactUsPageActivity;
import com.belriro.shop.sasamalaysia.controller.more.MorePageActivity;
import com.belriro.shop.sasamalaysia.controller.shop.product.ShopFragment;
import com.belriro.shop.sasamalaysia.data.coupon.CouponStore;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.network.api.task.CouponListTask;
import com.belriro.shop.sasamalaysia.network.api.task.CouponListCallback;
import com.belriro.shop.sasamalaysia.network.request.inbox.InboxCallback;
import com.belriro.shop.sasamalaysia.network.request.inbox.InboxTask;
import com.belriro.shop.sasamalaysia.network.request.location.StoresCallback;
import com.belriro.shop.sasamalaysia.network.request.location.StoresTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen: a row of entries to the app's top-level screens. An entry either opens its
 * screen or shows its list below the row, where a tap opens the row's screen. The extras other
 * screens send pick an entry ("location", "qrscan", "accountpage", "contactus") or bring a push message
 * ("notification"), whose text shows in an alert over the inbox list.
 */
public final class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, StoresCallback, CouponListCallback, InboxCallback {
    private static final String SERVER = "https://shop.example/index.php?route=app/";
    /**
     * Every id here gets this activity as its click listener in onCreate. onClick starts screens
     * for the QR scan, account, more and shop ids, and sends the other four (stores, available
     * coupons, used coupons, inbox) to show.
     */
    private static final int[] ENTRIES = {R.id.storesEntry, R.id.availableCouponsEntry, R.id.usedCouponsEntry, R.id.qrScanEntry, R.id.accountEntry, R.id.inboxEntry, R.id.moreEntry, R.id.shopEntry};

    /**
     * Row texts shown by the adapter. rowScreens holds each row's Intent at the same index, and
     * the two lists only change together: show clears both and addRow appends to both.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    /** What a tap on each row opens. */
    private final ArrayList<Intent> rowScreens = new ArrayList<>();
    /**
     * Wraps rows itself, so every change to rows must be followed by notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;
    /** The entry whose list is shown, 0 for none. */
    private int shown;
    /** The push message still to show once the inbox has loaded. */
    private String notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int entry : ENTRIES) {
            findViewById(entry).setOnClickListener(this);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView list = findViewById(R.id.mainList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Launch extras only set state or start screens here; the lists load in onResume, which
        // runs after onCreate. With both "location" and "notification" present, the inbox is
        // listed because it is assigned last.
        Intent intent = getIntent();
        if (intent.hasExtra("location")) {
            shown = R.id.storesEntry;
        }
        // Goes through onClick so the scanner opens exactly as a tap on its entry would.
        if (intent.hasExtra("qrscan")) {
            onClick(findViewById(R.id.qrScanEntry));
        }
        if (intent.hasExtra("accountpage")) {
            startActivity(new Intent(this, AccountPageActivity.class));
        }
        if (intent.hasExtra("contactus")) {
            startActivity(new Intent(this, ContactUsPageActivity.class));
        }
        // A non-null message selects the inbox, so onResume loads it and onInboxLoaded shows the
        // alert.
        notification = intent.getStringExtra("notification");
        if (notification != null) {
            shown = R.id.inboxEntry;
        }
    }

    /** The shown list loads again on each return, e.g. once a coupon has been used. */
    @Override
    protected void onResume() {
        super.onResume();
        // 0 means no list has been chosen yet, as on a launch with no extras, and then nothing
        // loads.
        if (shown != 0) {
            show(shown);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qrScanEntry) {
            startActivity(new Intent(this, CouponScannerPageActivity.class));
        } else if (view.getId() == R.id.accountEntry) {
            startActivity(new Intent(this, AppUtils.instance.isLoggedIn(this) ? AccountPageActivity.class : LoginPageViewController.class));
        } else if (view.getId() == R.id.moreEntry) {
            startActivity(new Intent(this, MorePageActivity.class));
        } else if (view.getId() == R.id.shopEntry) {
            startActivity(new Intent(this, ShopFragment.class));
        } else {
            show(view.getId());
        }
    }

    /**
     * Clears the old rows and their Intents together, so the previous list vanishes while the new
     * one loads. Each entry starts exactly one task, whose callback appends the rows.
     */
    private void show(int entry) {
        shown = entry;
        rows.clear();
        rowScreens.clear();
        adapter.notifyDataSetChanged();
        if (entry == R.id.storesEntry) {
            // The stores request sends an empty body. Its route is looked up by key in the table
            // StartupHelper.initialize fills, so that must have run first.
            new StoresTask(new RequestEncoder().encode(new ArrayList<>()), this)
                    .execute(SERVER + AppConfig.settings.getRoutes().get("stores"));
        } else if (entry == R.id.inboxEntry) {
            // The inbox and coupon requests send the session token from UserSession as a form
            // field.
            new InboxTask(new RequestEncoder().encode(Arrays.asList("token=" + UserSession.INSTANCE.getToken())), this)
                    .execute(SERVER + AppConfig.settings.getRoutes().get("inbox"));
        } else {
            // Only the two coupon entries reach this branch. used is true for the used list, which
            // asks for redeemed=1; the available list asks for redeemed=0. Both ask for page 1
            // with a limit of 100.
            boolean used = entry == R.id.usedCouponsEntry;
            new CouponListTask(new RequestEncoder().encode(Arrays.asList("token=" + UserSession.INSTANCE.getToken(),
                    "page=1", "limit=100", "redeemed=" + (used ? "1" : "0"))), this, !used, used)
                    .execute(SERVER + AppConfig.settings.getRoutes().get("coupons"));
        }
    }

    @Override
    public void onStoresLoaded(ArrayList<Bundle> stores, Object message, boolean success) {
        // A failure still shows an error alert, and then whatever stores came are listed anyway.
        if (!success) {
            AppUtils.instance.showError(message, this, isFinishing());
        }
        // Each row shows the title and the description on two lines. The whole store Bundle goes
        // as extras to the detail screen.
        for (Bundle store : stores) {
            addRow(store.getString("location_title") + "\n" + store.getString("location_description"),
                    new Intent(this, LocationDetailPageActivity.class).putExtras(store));
        }
    }

    /** The available (sender "0") or used (sender "1") e-coupons, which the detail reads by position. */
    @Override
    public void onResult(boolean success, Object message, boolean isReloadPage) {
        // The flag isReloadPage, not success, decides between showing the error alert and listing
        // rows.
        if (!isReloadPage) {
            AppUtils.instance.showError(message, this, isFinishing());
            return;
        }
        // The list is chosen by shown at the moment the answer arrives, and its index i becomes
        // the position_id the detail screen gets. For example, the third used coupon opens with
        // sender "1" and position_id 2.
        boolean used = shown == R.id.usedCouponsEntry;
        ArrayList<CouponStore.Coupon> coupons = used ? CouponStore.INSTANCE.getUsedCoupons() : CouponStore.INSTANCE.getAvailableCoupons();
        for (int i = 0; i < coupons.size(); i++) {
            addRow(coupons.get(i).getTitle() + "\n" + getString(R.string.valid_till_text, coupons.get(i).getValidTill()),
                    new Intent(this, CouponDetailPageActivity.class).putExtra("sender", used ? "1" : "0").putExtra("position_id", i));
        }
    }

    @Override
    public void onInboxLoaded(ArrayList<Bundle> messages, Object message, boolean success) {
        // Each message row opens InboxDetailPageActivity with that message's url.
        for (Bundle item : messages) {
            addRow(item.getString("title"), new Intent(this, InboxDetailPageActivity.class).putExtra("url", item.getString("url")));
        }
        // A waiting push message takes the alert's place, so a failed load then shows no error.
        if (notification != null) {
            AppUtils.instance.showAlert(this, notification, null);
        } else if (!success) {
            AppUtils.instance.showError(message, this, isFinishing());
        }
        // Cleared after the first inbox load, so later resumes don't show the push message again.
        notification = null;
    }

    /**
     * The only place rows are added, which keeps rows and rowScreens the same length.
     */
    private void addRow(String text, Intent screen) {
        rows.add(text);
        rowScreens.add(screen);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes rowScreens correctly because each Intent was appended alongside its row
        // text.
        startActivity(rowScreens.get(position));
    }
}

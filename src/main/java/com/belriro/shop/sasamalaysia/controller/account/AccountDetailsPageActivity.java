/*
 * An account menu screen that sends taps on its three cells to the information, address and
 * newsletter screens, and a tap on the toolbar's left button to going back. onCreate inflates the
 * layout, plays a slide-in transition, sets the title and wires listeners through setupViews. Each
 * view lookup here goes through findCachedView, which remembers findViewById results per id.
 * onResume reports the screen for tracking.
 */
package com.belriro.shop.sasamalaysia.controller.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.controller.account.accountinfo.AccountInformationPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.address.AccountAddressPageActivity;
import com.belriro.shop.sasamalaysia.controller.account.newsletter.AccountNewsletterPageActivity;

import java.util.HashMap;

public final class AccountDetailsPageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on first lookup; keys are boxed view ids.
     */
    private HashMap viewCache;

    private final void setupViews() {
        findCachedView(R.id.account_details_information_cell).setOnClickListener(this);
        findCachedView(R.id.account_details_address_cell).setOnClickListener(this);
        findCachedView(R.id.account_details_newsletter_cell).setOnClickListener(this);
        findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        // GONE, not INVISIBLE, so the right button takes no space in the toolbar.
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    // Looks up a view by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result is stored but not counted as a hit, so an id missing from the layout is
        // searched again on each call.
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the enter pair set in onCreate, so the screen slides out to the right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        // A null view leaves viewId null, and an unmatched id fails every test, so both end with
        // no action.
        Integer viewId = null;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        }
        // For example, a tap on the address cell fails this test and passes the next, starting the
        // address screen.
        if (viewId == null || viewId.intValue() != R.id.account_details_information_cell) {
            if (viewId == null || viewId.intValue() != R.id.account_details_address_cell) {
                if (viewId == null || viewId.intValue() != R.id.account_details_newsletter_cell) {
                    if (viewId != null && viewId.intValue() == R.id.toolbar_default_left_button) {
                        // Goes through onBackPressed so the toolbar button plays the same exit
                        // animation as the system back.
                        onBackPressed();
                        return;
                    }
                    return;
                }
                startActivity(new Intent(this, AccountNewsletterPageActivity.class));
                return;
            }
            startActivity(new Intent(this, AccountAddressPageActivity.class));
            return;
        }
        startActivity(new Intent(this, AccountInformationPageActivity.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_details_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        TextView title = (TextView) findCachedView(R.id.toolbar_default_title);
        title.setText(getResources().getString(R.string.title_account));
        // Must follow setContentView, since the lookups need the inflated layout.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including returns from the child screens.
        AppUtils.instance.trackScreen(this, "AccountDetailsPage");
    }
}

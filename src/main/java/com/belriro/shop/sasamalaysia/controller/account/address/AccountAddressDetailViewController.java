/*
 * Shows a form for adding a new saved address or editing an existing one, chosen by the "sender"
 * intent extra: "1" loads an address by its address_id and offers deletion, while "0" submits a
 * new one. onCreate fetches zones into a spinner when ZoneStore is empty and, in edit mode, asks
 * for the address details shortly after; the two replies can arrive in either order. The shared
 * zoneId field lets whichever reply fills the spinner last preselect the address's zone. Submit
 * copies the form into fields and sends an add or update request, and delete asks for confirmation
 * first. Each network reply hides the shared loader, then shows either an error or a dialog whose
 * OK clears the cached AddressBook entries and closes the screen.
 */
package com.belriro.shop.sasamalaysia.controller.account.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppConfig;
import com.belriro.shop.sasamalaysia.constants.AppUtils;
import com.belriro.shop.sasamalaysia.constants.RequestEncoder;
import com.belriro.shop.sasamalaysia.data.account.AddressBook;
import com.belriro.shop.sasamalaysia.data.session.UserSession;
import com.belriro.shop.sasamalaysia.model.zone.ZoneStore;
import com.belriro.shop.sasamalaysia.network.api.address.AddressCallback;
import com.belriro.shop.sasamalaysia.network.api.address.AddressInfoTask;
import com.belriro.shop.sasamalaysia.network.api.address.DeleteAddressTask;
import com.belriro.shop.sasamalaysia.network.api.address.SaveAddressTask;
import com.belriro.shop.sasamalaysia.network.api.zone.ZonesCallback;
import com.belriro.shop.sasamalaysia.network.api.zone.ZonesTask;
import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own click listener and as the callback for the address info, save, delete and
 * zones tasks, so every reply comes back to this activity.
 */
public final class AccountAddressDetailViewController extends AppCompatActivity
        implements View.OnClickListener,
        AddressCallback,
        ActivityCallback,
        ZonesCallback {

    /**
     * One progress dialog shared by all requests; every result callback hides it before handling
     * the outcome, and onDestroy hides it once more.
     */
    public ProgressDialog loader;

    /**
     * "0" means add and "1" means edit the address in addressId. It is read from the intent and
     * becomes "" when the extra is absent. An empty sender hides delete and loads nothing, yet
     * submit still takes the update branch, because only "0" selects add.
     */
    private String sender = "";
    /**
     * Set only when sender is "1"; it is sent as address_id by the info, update and delete
     * requests.
     */
    private String addressId = "";

    /**
     * Mirror of the form's text fields, rewritten from the views by buildAddressRequest right
     * before each submit.
     */
    private String firstName = "";
    private String lastName = "";
    private String company = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String postcode = "";
    /**
     * Zone id that the request sends. The spinner listener writes it, and so does onAddressInfo.
     * It is read back to preselect the spinner when zones arrive, and it stays "" until one of
     * them runs.
     */
    private String zoneId = "";
    private boolean defaultChecked;

    public final ProgressDialog getLoader() {
        return this.loader;
    }

    /**
     * Copies every form view into its field, then hands RequestEncoder "key=value" strings. Add
     * mode (sender "0") leaves out address_id; any other sender inserts it after city. For
     * example, with the switch on and city "Ipoh" the list holds "default=1" and "city=Ipoh".
     */
    private final String buildAddressRequest() {
        EditText editText = (EditText) findCachedView(R.id.addressFirstname);
        this.firstName = editText.getText().toString();
        EditText editText2 = (EditText) findCachedView(R.id.addressLastname);
        this.lastName = editText2.getText().toString();
        EditText editText3 = (EditText) findCachedView(R.id.addressCompany);
        this.company = editText3.getText().toString();
        EditText editText4 = (EditText) findCachedView(R.id.addressAddress1);
        this.address1 = editText4.getText().toString();
        EditText editText5 = (EditText) findCachedView(R.id.addressAddress2);
        this.address2 = editText5.getText().toString();
        EditText editText6 = (EditText) findCachedView(R.id.addressCity);
        this.city = editText6.getText().toString();
        EditText editText7 = (EditText) findCachedView(R.id.addressPostal);
        this.postcode = editText7.getText().toString();
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.defaultAddressSwitch);
        this.defaultChecked = switchCompat.isChecked();
        // The switch becomes the server flag: checked gives "1" and unchecked gives "0".
        String defaultFlag = this.defaultChecked ? "1" : "0";
        RequestEncoder encoder;
        ArrayList<String> params;
        if (Intrinsics.areEqual(this.sender, "0")) {
            encoder = new RequestEncoder();
            params = CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken(), "default=" + defaultFlag, "city=" + this.city, "address_1=" + this.address1, "address_2=" + this.address2, "postcode=" + this.postcode, "company=" + this.company, "firstname=" + this.firstName, "lastname=" + this.lastName, "zone_id=" + this.zoneId});
        } else {
            encoder = new RequestEncoder();
            params = CollectionsKt.arrayListOf(new String[]{"token=" + UserSession.INSTANCE.getToken(), "default=" + defaultFlag, "city=" + this.city, "address_id=" + this.addressId, "address_1=" + this.address1, "address_2=" + this.address2, "postcode=" + this.postcode, "company=" + this.company, "firstname=" + this.firstName, "lastname=" + this.lastName, "zone_id=" + this.zoneId});
        }
        // RequestEncoder receives the parameters in the order listed above.
        return encoder.encode(params);
    }

    /**
     * Hides and disables the toolbar's right button. The back, submit and delete buttons all route
     * to onClick.
     */
    private final void setupButtons() {
        TextView rightButton = (TextView) findCachedView(R.id.toolbar_default_right_button);
        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);
        findCachedView(R.id.toolbar_default_left_button).setOnClickListener(this);
        findCachedView(R.id.addressDetailSubmitButton).setOnClickListener(this);
        findCachedView(R.id.addressDetailDeleteButton).setOnClickListener(this);
    }

    /**
     * Fills the zone spinner from the given list, in list order, so spinner position i is always
     * zone i of that list. An empty list fetches the zones instead. onZonesLoaded then comes back
     * here with the zone of an address loaded in the meantime preselected.
     */
    private final void populateZones(ArrayList<ZoneStore.Zone> zones, String selectedZoneId) {
        // Example: zones [A, B] give spinner rows [A's name, B's name], and a selectedZoneId equal
        // to B's id selects position 1.
        if (!zones.isEmpty()) {
            ArrayList zoneNames = new ArrayList();
            int size = zones.size();
            for (int i = 0; i < size; i++) {

                // String.valueOf shows a null name as the text "null" instead of throwing.
                zoneNames.add(String.valueOf(zones.get(i).getName()));
            }
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, zoneNames);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            Spinner spinner = (Spinner) findCachedView(R.id.addressZone);
            if (spinner != null) {
                spinner.setAdapter(adapter);
            }
            // A preselected zone is selected first; the listener then keeps it and stores a fresh pick
            if (!Intrinsics.areEqual(selectedZoneId, "")) {
                int zoneCount = zones.size();
                // The first zone whose id matches wins. An id that matches none keeps the
                // spinner's default position.
                for (int i = 0; i < zoneCount; i++) {
                    if (Intrinsics.areEqual(selectedZoneId, zones.get(i).getId())) {
                        ((Spinner) findCachedView(R.id.addressZone)).setSelection(i);
                        break;
                    }
                }
            }
            // The listener gets this same list, so each position it receives indexes the zone
            // shown at that row.
            Spinner zoneSpinner = (Spinner) findCachedView(R.id.addressZone);
            if (zoneSpinner != null) {
                ZoneSelectionListener zoneSelectionListener = new ZoneSelectionListener(zones);
                zoneSpinner.setOnItemSelectedListener(zoneSelectionListener);
            }
        } else {
            // The zone request sends no parameters. Its reply goes to onZonesLoaded, which calls
            // back here once ZoneStore is filled.
            String body = new RequestEncoder().encode(new ArrayList<>());
            ZonesTask zonesTask = new ZonesTask(body, this);
            String endpoint = "https://store.example/index.php?route=app/general/zones";
            zonesTask.execute(new String[]{endpoint});
        }
    }

    @Override
    public void onAddressInfo(Object message, boolean success) {
        Boolean isDefault;
        AppUtils appUtils = AppUtils.instance;
        // The loader is hidden on both the success and failure paths.
        appUtils.hideLoader(this.loader);
        if (success) {
            AddressBook addressBook = AddressBook.INSTANCE;
            AddressBook.AddressEntry current = addressBook.getCurrent();
            EditText firstNameField = (EditText) findCachedView(R.id.addressFirstname);
            String loadedFirstName;
            if (current != null) {
                loadedFirstName = current.getFirstName();
                if (loadedFirstName == null) {
                    loadedFirstName = "";
                }
            }
            else
                loadedFirstName = "";
            firstNameField.setText(
                    loadedFirstName
            );
            EditText lastNameField = (EditText) findCachedView(R.id.addressLastname);
            String loadedLastName;
            if (current != null) {
                loadedLastName = current.getLastName();
                if (loadedLastName == null) {
                    loadedLastName = "";
                }
            }
            else
                loadedLastName = "";
            lastNameField.setText(
                    loadedLastName
            );
            EditText companyField = (EditText) findCachedView(R.id.addressCompany);
            String loadedCompany;
            if (current != null) {
                loadedCompany = current.getCompany();
                if (loadedCompany == null) {
                    loadedCompany = "";
                }
            }
            else
                loadedCompany = "";
            companyField.setText(
                    loadedCompany
            );
            EditText address1Field = (EditText) findCachedView(R.id.addressAddress1);
            String loadedAddress1;
            if (current != null) {
                loadedAddress1 = current.getAddress1();
                if (loadedAddress1 == null) {
                    loadedAddress1 = "";
                }
            }
            else
                loadedAddress1 = "";
            address1Field.setText(
                    loadedAddress1
            );
            EditText address2Field = (EditText) findCachedView(R.id.addressAddress2);
            String loadedAddress2;
            if (current != null) {
                loadedAddress2 = current.getAddress2();
                if (loadedAddress2 == null) {
                    loadedAddress2 = "";
                }
            }
            else
                loadedAddress2 = "";
            address2Field.setText(
                    loadedAddress2
            );
            EditText cityField = (EditText) findCachedView(R.id.addressCity);
            String loadedCity;
            if (current != null) {
                loadedCity = current.getCity();
                if (loadedCity == null) {
                    loadedCity = "";
                }
            }
            else
                loadedCity = "";
            cityField.setText(
                    loadedCity
            );
            EditText postcodeField = (EditText) findCachedView(R.id.addressPostal);
            String loadedPostcode;
            if (current != null) {
                loadedPostcode = current.getPostcode();
                if (loadedPostcode == null) {
                    loadedPostcode = "";
                }
            }
            else
                loadedPostcode = "";
            postcodeField.setText(
                    loadedPostcode
            );
            // Reset first so that a missing entry leaves "" here instead of a zone the spinner
            // listener stored earlier.
            this.zoneId = "";
            if (current != null) {
                String loadedZoneId = current.getZoneId();
                if (loadedZoneId == null) {
                    loadedZoneId = "";
                }
                this.zoneId = loadedZoneId;
            }
            // Rebuilds the spinner even if onCreate already filled it, so the address's zone
            // replaces the default first row chosen there.
            populateZones(ZoneStore.INSTANCE.getZones(), this.zoneId);
            SwitchCompat defaultSwitch = (SwitchCompat) findCachedView(R.id.defaultAddressSwitch);
            boolean checked = false;
            if (current != null) {
                isDefault = current.isDefault();
                // A null isDefault counts as false, so the switch is on only for a real true.
                checked = isDefault != null && isDefault;
            }
            defaultSwitch.setChecked(checked);
            return;
        }
        appUtils.showError(message, this, isFinishing());
    }

    @Override
    public void showResult(Object message, boolean success) {
        AppUtils appUtils = AppUtils.instance;
        appUtils.hideLoader(this.loader);
        if (success) {
            String title = "";
            if (Intrinsics.areEqual(message, "")) {
                String text = getResources().getString(R.string.address_deleted);
                DeletedDialogAction deletedDialogAction = new DeletedDialogAction();
                AndroidDialogsKt.alert(this, text, title, deletedDialogAction).show();
            } else if (Intrinsics.areEqual(message, "update")) {
                String text = getResources().getString(R.string.address_updated_label);
                UpdatedDialogAction updatedDialogAction = new UpdatedDialogAction();
                AndroidDialogsKt.alert(this, text, title, updatedDialogAction).show();
            } else if (Intrinsics.areEqual(message, "add")) {
                String text = getResources().getString(R.string.address_added_label);
                AddedDialogAction addedDialogAction = new AddedDialogAction();
                AndroidDialogsKt.alert(this, text, title, addedDialogAction).show();
            }
        } else {
            appUtils.showError(message, this, isFinishing());
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation runs the other way from onCreate's entry animation. The screen
        // is then finished.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    public void onClick(View view) {
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId == null || viewId.intValue() != R.id.toolbar_default_left_button) {
            if (viewId != null && viewId.intValue() == R.id.addressDetailSubmitButton) {
                AppUtils appUtils = AppUtils.instance;
                appUtils.showLoader(this.loader);
                // Only sender "0" adds; any other sender, including "", sends an update that
                // carries addressId.
                if (Intrinsics.areEqual(this.sender, "0")) {
                    String body = buildAddressRequest();
                    SaveAddressTask saveAddressTask = new SaveAddressTask(body, this, "add");
                    // The route ending comes from AppConfig's address routes under the "add" key;
                    // update, delete and info use their own keys.
                    String url = "https://store.example/index.php?route=app/" + AppConfig.settings.getAddressRoutes().get("add");
                    saveAddressTask.execute(new String[]{url});
                    return;
                }
                String body = buildAddressRequest();
                SaveAddressTask saveAddressTask = new SaveAddressTask(body, this, "update");
                String url = "https://store.example/index.php?route=app/" + AppConfig.settings.getAddressRoutes().get("update");
                saveAddressTask.execute(new String[]{url});
            } else if (viewId != null && viewId.intValue() == R.id.addressDetailDeleteButton) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Because the dialog is not cancelable, back and outside touches are ignored, so
                // it closes only through its two buttons.
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.delete_address_alert_title));
                builder.setMessage(getResources().getString(R.string.delete_address_alert_message));
                builder.setPositiveButton(getResources().getString(R.string.okay_button), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes the address held in addressId. The result comes back through
                        // showResult with an empty message.
                        AppUtils.instance.showLoader(AccountAddressDetailViewController.this.getLoader());
                        RequestEncoder encoder = new RequestEncoder();
                        // Only the token and addressId are sent; the form contents play no part in
                        // a delete.
                        String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), "address_id=" + AccountAddressDetailViewController.this.addressId
                        };
                        String body = encoder.encode(CollectionsKt.arrayListOf(params));
                        DeleteAddressTask deleteAddressTask = new DeleteAddressTask(body, AccountAddressDetailViewController.this);
                        String url = "https://store.example/index.php?route=app/" + AppConfig.settings.getAddressRoutes().get("delete");
                        deleteAddressTask.execute(new String[]{url});
                    }
                });
                // Cancel only dismisses the prompt and sends nothing.
                builder.setNegativeButton(getResources().getString(R.string.cancel_button), DismissListener.INSTANCE);
                builder.show();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_address_detail_page);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        ProgressDialog progressDialog = AndroidDialogsKt.indeterminateProgressDialog(this, getResources().getString(R.string.loading_title), "", null);
        this.loader = progressDialog;
        AppUtils appUtils = AppUtils.instance;
        appUtils.hideLoader(progressDialog);
        TextView title = (TextView) findCachedView(R.id.toolbar_default_title);
        title.setText(getResources().getString(R.string.title_edit_address));
        setupButtons();
        // A missing extra becomes "", which follows the non-edit path below.
        String senderExtra = getIntent().getStringExtra("sender");
        String empty = "";
        if (senderExtra == null) {
            senderExtra = empty;
        }
        this.sender = senderExtra.toString();
        // In edit mode the info request is posted with a 5 ms delay on this thread's Handler, so
        // it runs only after onCreate has returned and the views are set up.
        if (Intrinsics.areEqual(this.sender, "1")) {
            String addressIdExtra = getIntent().getStringExtra("address_id");
            if (addressIdExtra == null) {
                addressIdExtra = empty;
            }
            this.addressId = addressIdExtra.toString();
            new Handler().postDelayed(new Runnable() {

                @Override
                public final void run() {
                    AppUtils.instance.showLoader(AccountAddressDetailViewController.this.getLoader());
                    RequestEncoder encoder = new RequestEncoder();
                    // The static accessor reads addressId for this anonymous Runnable.
                    String[] params = new String[]{"token=" + UserSession.INSTANCE.getToken(), "address_id=" + AccountAddressDetailViewController.getAddressId(AccountAddressDetailViewController.this)
                    };
                    String body = encoder.encode(CollectionsKt.arrayListOf(params));
                    AddressInfoTask addressInfoTask = new AddressInfoTask(body, AccountAddressDetailViewController.this);
                    String url = "https://store.example/index.php?route=app/" + AppConfig.settings.getAddressRoutes().get("info");
                    addressInfoTask.execute(new String[]{url});
                }
            }, 5);
        } else {
            // Any sender other than "1" has no addressId to delete, so the delete button is
            // hidden.
            Button button = (Button) findCachedView(R.id.addressDetailDeleteButton);
            button.setVisibility(View.GONE);
        }
        // With no cached zones the spinner stays disabled until onZonesLoaded succeeds. With
        // cached zones it is filled at once with no preselection, which onAddressInfo may redo
        // later.
        if (ZoneStore.INSTANCE.getZones().isEmpty()) {
            Spinner spinner = (Spinner) findCachedView(R.id.addressZone);
            spinner.setEnabled(false);
            String body = new RequestEncoder().encode(new ArrayList<>());
            ZonesTask zonesTask = new ZonesTask(body, this);
            String endpoint = "https://store.example/index.php?route=app/general/zones";
            zonesTask.execute(new String[]{endpoint});
        } else {
            Spinner spinner = (Spinner) findCachedView(R.id.addressZone);
            spinner.setEnabled(true);
            populateZones(ZoneStore.INSTANCE.getZones(), "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils appUtils = AppUtils.instance;
        appUtils.hideLoader(this.loader);
    }

    @Override
    protected void onResume() {
        // The screen is tracked on every resume, including returns from other screens, not only on
        // first open.
        super.onResume();
        AppUtils.instance.trackScreen(this, "AccountAddressDetailPage");
    }

    /**
     * Created lazily; it maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById once per id and reuses the result afterwards. A null result is stored but
     * reads back as null, so that id is searched again next time. It must run after
     * setContentView.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * On success the zones are read from ZoneStore, not from the message. The spinner is enabled
     * and filled with the loaded address's zone preselected, when the address came first.
     */
    @Override
    public void onZonesLoaded(Object message, boolean success) {
        if (success) {
            Spinner spinner = (Spinner) findCachedView(R.id.addressZone);
            spinner.setEnabled(true);
            populateZones(ZoneStore.INSTANCE.getZones(), this.zoneId);
            return;
        }
        AppUtils.instance.showError(message, this, isFinishing());
    }

    /**
     * Kotlin function object that gives the "added" alert its OK button; the deleted and updated
     * actions below have the same shape and the same OK behaviour.
     */
    final class AddedDialogAction
    extends Lambda<Unit>
    implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
        AddedDialogAction() {
            super(1);
        }

        public final void configure(AlertBuilder<? extends DialogInterface> receiver) {
            AddedDialogOk addedDialogOk = new AddedDialogOk();
            receiver.positiveButton(android.R.string.ok, addedDialogOk);
        }

        final class AddedDialogOk
        extends Lambda<Unit>
        implements Function1<DialogInterface, Unit> {
            AddedDialogOk() {
                super(1);
            }

            /**
             * Clears the shared AddressBook entries before finishing, the same as after a delete
             * or an update.
             */
            public final void onOk(DialogInterface it) {
                AddressBook.INSTANCE.getEntries().clear();
                AccountAddressDetailViewController.this.finish();
            }

            @Override
            public Unit invoke(DialogInterface it) {
                onOk(it);
                return Unit.INSTANCE;
            }
        }

        @Override
        public Unit invoke(AlertBuilder<? extends DialogInterface> receiver) {
            configure(receiver);
            return Unit.INSTANCE;
        }
    }

    /**
     * Gives the "deleted" alert its OK button.
     */
    final class DeletedDialogAction
    extends Lambda<Unit>
    implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
        DeletedDialogAction() {
            super(1);
        }

        public final void configure(AlertBuilder<? extends DialogInterface> receiver) {
            DeletedDialogOk deletedDialogOk = new DeletedDialogOk();
            receiver.positiveButton(android.R.string.ok, deletedDialogOk);
        }

        final class DeletedDialogOk
        extends Lambda<Unit>
        implements Function1<DialogInterface, Unit> {
            DeletedDialogOk() {
                super(1);
            }

            /**
             * Clears the cached entries and then closes the screen.
             */
            public final void onOk(DialogInterface it) {
                AddressBook.INSTANCE.getEntries().clear();
                AccountAddressDetailViewController.this.finish();
            }

            @Override
            public Unit invoke(DialogInterface it) {
                onOk(it);
                return Unit.INSTANCE;
            }
        }

        @Override
        public Unit invoke(AlertBuilder<? extends DialogInterface> receiver) {
            configure(receiver);
            return Unit.INSTANCE;
        }
    }

    /**
     * Gives the "updated" alert its OK button.
     */
    final class UpdatedDialogAction
    extends Lambda<Unit>
    implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
        UpdatedDialogAction() {
            super(1);
        }

        public final void configure(AlertBuilder<? extends DialogInterface> receiver) {
            UpdatedDialogOk updatedDialogOk = new UpdatedDialogOk();
            receiver.positiveButton(android.R.string.ok, updatedDialogOk);
        }

        final class UpdatedDialogOk
        extends Lambda<Unit>
        implements Function1<DialogInterface, Unit> {
            UpdatedDialogOk() {
                super(1);
            }

            /**
             * Clears the cached entries and then closes the screen.
             */
            public final void onOk(DialogInterface it) {
                AddressBook.INSTANCE.getEntries().clear();
                AccountAddressDetailViewController.this.finish();
            }

            @Override
            public Unit invoke(DialogInterface it) {
                onOk(it);
                return Unit.INSTANCE;
            }
        }

        @Override
        public Unit invoke(AlertBuilder<? extends DialogInterface> receiver) {
            configure(receiver);
            return Unit.INSTANCE;
        }
    }

    /**
     * Static setter that lets ZoneSelectionListener write the private zoneId.
     */
    public static final void setZoneId(AccountAddressDetailViewController controller, String zoneId) {
        controller.zoneId = zoneId;
    }

    /**
     * Static getter that the delayed info request uses to read the private addressId.
     */
    public static final String getAddressId(AccountAddressDetailViewController controller) {
        return controller.addressId;
    }

    /**
     * Stores the chosen zone's id in zoneId each time the spinner selection changes.
     */
    public final class ZoneSelectionListener implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

        private final ArrayList<ZoneStore.Zone> zones;

        /**
         * Left empty; only selection changes matter here.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            AccountAddressDetailViewController.setZoneId(
                    AccountAddressDetailViewController.this,
                    String.valueOf(this.zones.get(position).getId())
            );
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}

        ZoneSelectionListener(ArrayList<ZoneStore.Zone> zones) {
            super();
            this.zones = zones;
        }
    }
}

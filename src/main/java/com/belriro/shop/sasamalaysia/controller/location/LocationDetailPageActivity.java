/*
 * Shows one store location as a list of up to four rows (name, phone, description and opening
 * hours), each filled from a string extra on the launching Intent. onCreate sets up the toolbar,
 * copies the title and coordinate extras into fields, and builds the row adapter from the name,
 * telephone, description and hours extras. Tapping the phone row opens the dialer with a tel: URI.
 * Tapping the address row starts the map screen and passes the title and coordinate strings on
 * unchanged. The toolbar back button and the home menu item both leave through onBackPressed,
 * which plays the reverse slide animation.
 */
package com.belriro.shop.sasamalaysia.controller.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.belriro.shop.sasamalaysia.R;
import com.belriro.shop.sasamalaysia.constants.AppUtils;

import java.util.HashMap;
import java.util.Objects;

public final class LocationDetailPageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by loadIntentExtras and forwarded as extras when the address row is tapped; each
     * starts empty, so none is ever null.
     */
    private String locationTitle;
    private String locationLongitude;
    private String locationLatitude;

    public LocationDetailPageActivity() {
        super();
        this.locationTitle = "";
        this.locationLongitude = "";
        this.locationLatitude = "";
    }

    /**
     * Sends the left toolbar button to onClick, which goes back, and hides and disables the right
     * button on this screen.
     */
    private void setupToolbar() {
        ImageButton leftButton = (ImageButton) this.findViewCached(R.id.toolbar_default_left_button);
        leftButton.setOnClickListener(this);

        TextView rightButton = (TextView) this.findViewCached(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    /**
     * Each missing extra becomes an empty string, so the fields stay non-null; longitude and
     * latitude stay strings here and are parsed only by the map screen.
     */
    private void loadIntentExtras() {
        String extra = this.getIntent().getStringExtra("location_longitude");

        if (extra == null) {
            extra = "";
        }
        this.locationLongitude = extra.toString();

        extra = this.getIntent().getStringExtra("location_latitude");

        if (extra == null) {
            extra = "";
        }
        this.locationLatitude = extra.toString();

        extra = this.getIntent().getStringExtra("location_title");

        if (extra == null) {
            extra = "";
        }
        this.locationTitle = extra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_location_detail_page);
        // Slide-in pair used on entry; onBackPressed plays the mirror pair on exit.
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setupToolbar();
        // Runs in onCreate, before any row can be tapped, so the click handler below always sees
        // the filled fields.
        loadIntentExtras();
        TextView titleView = (TextView) this.findViewCached(R.id.toolbar_default_title);
        titleView.setText(this.getResources().getString(R.string.title_location));

        ListView listView = (ListView) this.findViewCached(R.id.locationDetailListView);

        // The row texts are read straight from the Intent, each defaulting to an empty string so
        // the adapter never receives null.
        String name = this.getIntent().getStringExtra("location_title");

        if (name == null) {
            name = "";
        }

        String telephone = this.getIntent().getStringExtra("location_telephone");

        if (telephone == null) {
            telephone = "";
        }

        String description = this.getIntent().getStringExtra("location_description");

        if (description == null) {
            description = "";
        }

        String hours = this.getIntent().getStringExtra("location_hours");

        if (hours == null) {
            hours = "";
        }

        // An empty hours string drops the fourth row; see getCount.
        LocationDetailAdapter adapter = new LocationDetailAdapter(this, name, telephone, description, hours);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;

                // Positions follow the adapter's rows: 0 name, 1 phone, 2 address, 3 hours. Only 1
                // and 2 start an activity; every other position returns without doing anything.
                switch (position) {
                    case 1: // Phone
                        // For example, telephone "123" gives the URI tel:123. ACTION_DIAL only
                        // fills in the dialer and does not place the call; a missing extra gives a
                        // bare "tel:".
                        Uri uri = Uri.parse("tel:" + Objects.toString(LocationDetailPageActivity.this.getIntent().getStringExtra("location_telephone"), ""));
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                        break;
                    case 2: // Location
                        // LocationMapPageActivity parses longitude and latitude with
                        // Double.parseDouble, so these are numeric strings such as "101.69", or
                        // empty (read there as 0.0).
                        intent = new Intent(LocationDetailPageActivity.this, LocationMapPageActivity.class);
                        intent.putExtra("location_title", locationTitle);
                        intent.putExtra("location_longitude", locationLongitude);
                        intent.putExtra("location_latitude", locationLatitude);
                        break;
                    default:
                        return;
                }
                LocationDetailPageActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view under the fixed name "LocationDetailPage" each time the screen
        // resumes, not only on first creation.
        AppUtils.instance.trackScreen(this, "LocationDetailPage");
    }

    @Override
    public void onClick(View v) {
        // Boxed Integer, so a null view yields null and the id comparison is skipped instead of
        // throwing.
        Integer viewId;

        if (v != null) {
            viewId = v.getId();
        } else {
            viewId = null;
        }

        if (viewId != null && viewId == R.id.toolbar_default_left_button) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse slide replaces the default exit transition.
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, but super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are built by position rather than from a data list, so getItem carries no data, and
     * each getView call inflates a fresh row without reusing convertView.
     */
    private static final class LocationDetailAdapter extends BaseAdapter {

        private final Context context;
        private final String locationName;
        private final String locationPhone;
        private final String locationStreet;
        private final String locationHours;

        public LocationDetailAdapter(Context context, String locationName, String locationPhone, String locationStreet, String locationHours) {
            super();
            this.context = context;
            this.locationName = locationName;
            this.locationPhone = locationPhone;
            this.locationStreet = locationStreet;
            this.locationHours = locationHours;
        }

        @Override
        public boolean isEnabled(int position) {
            boolean enabled;
            // The name row 0 and the hours row 3 are not clickable; the phone and address rows
            // defer to BaseAdapter, which enables every row.
            if (position != 0 && position != 3) {
                enabled = super.isEnabled(position);
            } else {
                enabled = false;
            }

            return enabled;
        }

        @Override
        public int getCount() {
            // The opening-hours row is shown only when hours are known
            return !"".equals(this.locationHours) ? 4 : 3;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View row;
            TextView textView;
            switch (position) {
                case 0:
                    row = inflater.inflate(R.layout.cell_location_detail_1, parent, false);
                    textView = (TextView) row.findViewById(R.id.locationDetailCell1);
                    textView.setText(this.locationName);
                    break;
                case 1:
                    row = inflater.inflate(R.layout.cell_location_detail_2, parent, false);
                    // Glide loads the bundled phone icon resource into the row's image view.
                    Glide.with(this.context).load(Integer.valueOf(R.mipmap.icon_phone)).into((ImageView) row.findViewById(R.id.locationDetailImage));
                    textView = (TextView) row.findViewById(R.id.locationDetailText);
                    textView.setText(this.locationPhone);
                    break;
                case 2:
                    row = inflater.inflate(R.layout.cell_location_detail_2, parent, false);
                    Glide.with(this.context).load(Integer.valueOf(R.mipmap.icon_location)).into((ImageView) row.findViewById(R.id.locationDetailImage));
                    textView = (TextView) row.findViewById(R.id.locationDetailText);
                    textView.setText(this.locationStreet);
                    // Reserves at least two lines so a short address keeps the taller row height.
                    textView.setMinLines(2);
                    break;
                case 3:
                    row = inflater.inflate(R.layout.cell_location_detail_2, parent, false);
                    Glide.with(this.context).load(Integer.valueOf(R.mipmap.icon_clock)).into((ImageView) row.findViewById(R.id.locationDetailImage));
                    textView = (TextView) row.findViewById(R.id.locationDetailText);
                    textView.setText(this.locationHours);
                    ImageView moreImage = (ImageView) row.findViewById(R.id.locationDetailMore);
                    // The hours row cannot be tapped, so its trailing "more" image is hidden.
                    moreImage.setVisibility(View.GONE);
                    break;
                default:
                    // getCount never exceeds 4, so this position does not arise from the list; it
                    // returns an empty name-style row as a fallback.
                    row = inflater.inflate(R.layout.cell_location_detail_1, parent, false);
                    textView = (TextView) row.findViewById(R.id.locationDetailCell1);
                    textView.setText("");
            }

            return row;
        }
    }

    /**
     * Raw map from an Integer view id to its View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    // Looks up a view by id once and caches it
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A miss stores the lookup result, so findViewById runs only once for each id that
        // resolves to a view.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}

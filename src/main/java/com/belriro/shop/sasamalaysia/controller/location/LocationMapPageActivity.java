/*
 * Shows a single location on a Google map. The coordinates and title arrive as Intent string
 * extras and are parsed in loadIntentExtras. onMapReady then centres the camera on that point at
 * zoom 16 and adds one marker with a custom icon. onCreate loads the extras before calling
 * getMapAsync, because onMapReady runs later and reads the latitude, longitude and title fields.
 * Each lifecycle callback is forwarded to the MapView, as a MapView hosted directly in an activity
 * needs. Back and the home item leave with the reverse slide animation.
 */
package com.belriro.shop.sasamalaysia.controller.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belriro.shop.sasamalaysia.R;

import java.util.HashMap;

public final class LocationMapPageActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private MapView mapView;
    /**
     * Both default to 0.0 when their extra is absent, so a missing coordinate puts the point on
     * the equator or the prime meridian.
     */
    private double latitude;
    private double longitude;
    private String title;

    public LocationMapPageActivity() {
        super();
        this.title = "";
    }

    private void setupToolbar() {
        ImageButton leftButton = (ImageButton) this.findViewCached(R.id.toolbar_default_left_button);
        leftButton.setOnClickListener(this);
        TextView rightButton = (TextView) this.findViewCached(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        rightButton.setEnabled(false);
    }

    /**
     * Coordinates arrive as strings and are parsed here; a missing or empty one stays 0.0. The
     * title falls back to "" when absent.
     */
    private void loadIntentExtras() {
        String extra = this.getIntent().getStringExtra("location_longitude");
        if (extra == null) {
            extra = "";
        }
        if (!extra.isEmpty()) {
            // Text such as "101.69" becomes 101.69. Text that is not a number makes parseDouble
            // throw NumberFormatException, which propagates out of onCreate.
            this.longitude = Double.parseDouble(extra);
        }

        extra = this.getIntent().getStringExtra("location_latitude");
        if (extra == null) {
            extra = "";
        }
        if (!extra.isEmpty()) {
            this.latitude = Double.parseDouble(extra);
        }

        extra = this.getIntent().getStringExtra("location_title");
        if (extra == null) {
            extra = "";
        }
        this.title = extra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_location_map_page);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // The title is set from a fixed string resource, not from the location's own title, which
        // appears only on the marker.
        TextView titleView = (TextView) this.findViewCached(R.id.toolbar_default_title);
        titleView.setText(this.getResources().getString(R.string.title_location));
        setupToolbar();
        loadIntentExtras();
        // The MapView must receive onCreate with the saved state before getMapAsync; both calls
        // are skipped if the layout has no view with this id.
        mapView = (MapView) this.findViewCached(R.id.locationMapView);
        if(mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        if(mapView != null) {
            // onMapReady is delivered later on the main thread, after loadIntentExtras has already
            // filled the fields it reads.
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onClick(View v) {
        Integer viewId;

        if (v != null) {
            viewId = v.getId();
        } else {
            viewId = null;
        }

        // Boxed Integer, so a null view skips the comparison instead of throwing.
        if (viewId != null && viewId == R.id.toolbar_default_left_button) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // For example, latitude 3.14 and longitude 101.69 centre the map there at zoom 16, a
        // street-level view.
        LatLng location = new LatLng(latitude, longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.title(title);
        // The marker bitmap is decoded from the mipmap resource each time the map becomes ready.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_marker);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        googleMap.addMarker(markerOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if(mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the map's own state in the same bundle that a later onCreate hands back to
        // mapView.onCreate.
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Raw map from an Integer view id to its View, created on first use.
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

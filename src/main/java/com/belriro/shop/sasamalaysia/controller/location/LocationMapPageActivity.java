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

/**
 * Shows a single marker for one store at the coordinates and title passed in the intent.
 */
public final class LocationMapPageActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private MapView mapView;
    private double latitude;
    private double longitude;
    private String title;

    /**
     * latitude and longitude stay 0.0 until loadIntentExtras runs.
     */
    public LocationMapPageActivity() {
        super();
        this.title = "";
    }

    private void setupToolbar() {
        ImageButton leftButton = (ImageButton) this.findViewCached(R.id.toolbar_default_left_button);
        leftButton.setOnClickListener(this);
        TextView rightButton = (TextView) this.findViewCached(R.id.toolbar_default_right_button);
        rightButton.setVisibility(View.GONE);
        TextView disabledRightButton = (TextView) this.findViewCached(R.id.toolbar_default_right_button);
        disabledRightButton.setEnabled(false);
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
        // The title is set before setupToolbar, and both touch only toolbar views, so their order
        // does not matter.
        TextView titleView = (TextView) this.findViewCached(R.id.toolbar_default_title);
        titleView.setText(this.getResources().getString(R.string.title_location));
        setupToolbar();
        // Must run before getMapAsync so that onMapReady sees the parsed coordinates and title
        // rather than 0.0 and "".
        loadIntentExtras();
        mapView = (MapView) this.findViewCached(R.id.locationMapView);
        MapView view = this.mapView;
        // mapView is null when the layout has no view with this id. Every MapView call in the
        // lifecycle methods below is guarded the same way.
        if(view != null) {
            view.onCreate(savedInstanceState);
        }

        view = this.mapView;
        if(view != null) {
            view.getMapAsync(this);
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
        LatLng location = new LatLng(latitude, longitude);
        // Centres the camera on the store at zoom level 16 before the marker is added.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.title(title);
        // The marker bitmap is decoded from resources each time the map becomes ready.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_marker);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        googleMap.addMarker(markerOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapView view = this.mapView;

        if(view != null) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MapView view = this.mapView;

        if(view != null) {
            view.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapView view = this.mapView;

        if(view != null) {
            view.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView view = this.mapView;

        if(view != null) {
            view.onLowMemory();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MapView view = this.mapView;

        if(view != null) {
            view.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MapView view = this.mapView;

        if(view != null) {
            view.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MapView view = this.mapView;

        if(view != null) {
            view.onStop();
        }
    }

    private HashMap viewCache;

    // Looks up a view by id once and caches it
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}

/*
 * Checks the store list, the store detail rows and the map screen. The main screen's "location"
 * extra lists the stores; clicking one starts the detail page from the resulting Intent. Its rows
 * give title, phone, address and hours, and the phone and address rows start a dial and the map
 * screen. No real map can load here, so recordingMap builds a GoogleMap and camera and marker
 * factories backed by dynamic proxies. The map proxy stores each call's arguments in mapCalls, and
 * the tests read the camera target, zoom and marker back from there.
 */
package com.belriro.shop.sasamalaysia.controller.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.MainActivity;
import com.belriro.shop.sasamalaysia.R;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class StoresTest extends AppTestCase {
    /** The map's calls by method name, with their arguments. */
    private final Map<String, Object[]> mapCalls = new HashMap<>();

    private static String row(ListView list, int position, int textId) {
        // getView with a null convertView inflates a fresh row, so its text can be read without
        // laying the list out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void theStoreListOpensAStoreWithItsPhoneAndMap() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("location", "location"));
        ListView stores = main.findViewById(R.id.mainList);
        waitFor(() -> stores.getAdapter().getCount() == 2);
        assertEquals("Shop Gurney Plaza\n170-G-45, Gurney Plaza, Persiaran Gurney, 10250 George Town, Penang",
                stores.getAdapter().getItem(1));
        stores.performItemClick(null, 0, 0);
        LocationDetailPageActivity detail = start(LocationDetailPageActivity.class, nextScreen(main));

        ListView rows = detail.findViewById(R.id.locationDetailListView);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Shop Mid Valley", row(rows, 0, R.id.locationDetailCell1));
        // The four rows are title, phone, address and opening hours, in that order.
        assertEquals("03-2282 1234", row(rows, 1, R.id.locationDetailText));
        assertEquals("Lot S-012, Mid Valley Megamall, Lingkaran Syed Putra, 59200 Kuala Lumpur", row(rows, 2, R.id.locationDetailText));
        assertEquals("10:00 AM - 10:00 PM daily", row(rows, 3, R.id.locationDetailText));
        // The phone row starts ACTION_DIAL with a tel: URI holding the number as shown, space
        // included.
        rows.performItemClick(null, 1, 1);
        Intent dial = nextScreen(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-2282 1234", dial.getDataString());
        rows.performItemClick(null, 2, 2);
        Intent map = nextScreen(detail);
        assertEquals(LocationMapPageActivity.class.getName(), map.getComponent().getClassName());

        // onMapReady is called by hand with the recording map, as no map is ever delivered here.
        start(LocationMapPageActivity.class, map).onMapReady(recordingMap());
        // The camera factory's proxy wrapped its own arguments, so unwrapping what moveCamera
        // received gives them back: position first, then zoom 16.
        Object[] camera = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) mapCalls.get("moveCamera")[0]);
        assertEquals(new LatLng(3.1179, 101.6770), camera[0]);
        assertEquals(16f, camera[1]);
        MarkerOptions marker = (MarkerOptions) mapCalls.get("addMarker")[0];
        assertEquals("Shop Mid Valley", marker.getTitle());
        assertEquals(new LatLng(3.1179, 101.6770), marker.getPosition());
    }

    @Test
    public void aStoreWithoutCoordinatesStillOpensTheMap() {
        // The Intent carries only location_title, with no coordinates.
        LocationDetailPageActivity detail = start(LocationDetailPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocationDetailPageActivity.class).putExtra("location_title", "Shop Mid Valley"));
        ((ListView) detail.findViewById(R.id.locationDetailListView)).performItemClick(null, 2, 2);
        start(LocationMapPageActivity.class, nextScreen(detail)).onMapReady(recordingMap());
        // The marker is still added with the store's title.
        assertEquals("Shop Mid Valley", ((MarkerOptions) mapCalls.get("addMarker")[0]).getTitle());
    }

    /**
     * Maps can't load here: the map and the factories its camera and marker come from get
     * delegates that record what the screen asks of them.
     */
    private GoogleMap recordingMap() {
        try {
            // field.set(null, …) sets a static field; each interface-typed field of both factories
            // gets its own recorder.
            for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
                for (Field field : factory.getDeclaredFields()) {
                    if (field.getType().isInterface()) {
                        field.setAccessible(true);
                        field.set(null, recorder(field.getType()));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure becomes an AssertionError, so the test fails instead of running on
            // with the real delegates.
            throw new AssertionError(e);
        }
        // The GoogleMap is built straight on the recording delegate.
        return new GoogleMap(recorder(IGoogleMapDelegate.class));
    }

    /**
     * Returns a dynamic proxy for the given interface. Calls on the map delegate are recorded by
     * method name, so a repeated method keeps only its latest arguments.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls on the factories' delegates are answered but not recorded.
            if (type == IGoogleMapDelegate.class) {
                mapCalls.put(method.getName(), args);
            }
            // A method returning IObjectWrapper gets its own arguments wrapped, so each created
            // update or descriptor carries what it was made from. Every other method returns null,
            // and a method with a primitive return type would make the proxy throw
            // NullPointerException.
            return method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(args) : null;
        });
    }
}

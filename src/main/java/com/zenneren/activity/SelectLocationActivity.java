/*
 * Lets the user pick a place by panning a map under a fixed pin, shows the street address at the
 * pin's tip, and returns the coordinates and address to the caller. Once the map is ready, each
 * camera change converts the pin's tip to a LatLng and stores it in centerLatLng. It then starts a
 * reverse-geocode lookup in fetchAddress, and the result lands in address and tvAddress. Only one
 * lookup is held at a time, because starting a new one cancels the previous one. A search dialog
 * can also set the location, and the save menu item sends centerLatLng and address back with
 * RESULT_OK.
 */
package com.zenneren.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenneren.R;
import com.zenneren.api.ApiUtils;
import com.zenneren.dialog.SearchLocationDialog;
import com.zenneren.tasks.WorkerThread;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.StringUtils;

import org.json.JSONObject;

public class SelectLocationActivity extends BaseActivity {

    public static final int REQUEST_LOCATION = 2154;
    private MapView mMapView;
    private ImageView ivPin;
    private TextView tvAddress;
    private ProgressBar progressBar;
    Marker marker;
    private GoogleMap googleMap;
    /**
     * Last chosen location. It stays null until extras supply one, the camera moves or a search
     * result is picked, and save refuses to finish while it is null.
     */
    private LatLng centerLatLng;
    private SearchLocationDialog dialog;
    /**
     * Address text from the latest finished lookup. It is null when that lookup failed or none has
     * finished yet, and it is put into the result unchanged.
     */
    private String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        initMaps(savedInstanceState);
        initObjects();
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        if (extra != null) {
            // Both keys must be present. With only one, no starting location is set and the map
            // opens at the fixed default position.
            if (extra.containsKey("latitude") && extra.containsKey("longitude")) {
                centerLatLng = new LatLng(extra.getDouble("latitude"), extra.getDouble("longitude"));
            }
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ivPin = (ImageView) findViewById(R.id.ivPin);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Creates the MapView with the saved state. When the map is ready, the callback configures it,
     * moves the camera to the start location and installs the listener that tracks the pin.
     */
    private void initMaps(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        // An initialization failure is only logged, and setup continues regardless.
        try {
            MapsInitializer.initialize(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // setMyLocationEnabled is guarded by both location permission checks because the
                // maps library throws a SecurityException for this call when they are not granted.
                if (ActivityCompat.checkSelfPermission(SelectLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SelectLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(false);
                }
                // A starting location also triggers an immediate lookup, so its address shows
                // before the user moves the map. Without one, the camera goes to a fixed default
                // point at zoom 15.
                if (centerLatLng != null) {
                    fetchAddress(centerLatLng.latitude, centerLatLng.longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(centerLatLng.latitude, centerLatLng.longitude)).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(44.3148, -85.6024)).zoom(15).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // Every camera change, including the animations started above, recomputes the
                // location under the pin and fetches its address. Panning therefore replaces
                // whatever location was set before.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override public void onCameraChange(CameraPosition cameraPosition) {
                        // The pin's bottom-center marks the selected location
                        Projection projection = googleMap.getProjection();
                        // Example: a pin at x 100 and y 200 that is 40 wide and 60 high gives the
                        // point (120, 260), the middle of its bottom edge, which the projection
                        // then turns into map coordinates.
                        int x = Math.round(ivPin.getX() + (ivPin.getWidth() / 2.0F));
                        int y = Math.round(ivPin.getY() + ivPin.getHeight());
                        centerLatLng = projection.fromScreenLocation(new Point(x, y));
                        fetchAddress(centerLatLng.latitude, centerLatLng.longitude);
                    }
                });
            }
        });
    }

    /**
     * Reverse-geocodes the coordinates on a WorkerThread and shows the result. Any earlier lookup
     * still held is cancelled first, so only the newest request is tracked.
     */
    private void fetchAddress(final double latitude, final double longitude) {
        if (locationThread != null) {
            locationThread.cancel(true);
        }
        progressBar.setVisibility(View.VISIBLE);
        tvAddress.setText("");
        // The background step reads formatted_address from the first entry of results. A network
        // error, bad JSON or an empty results array throws, is logged, and leaves the result null.
        locationThread = new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                // This local shadows the address field, which is assigned only in onWorkFinished.
                String address = null;
                try {
                    String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false";
                    String data = ApiUtils.callWebApiWithGet(url);
                    JSONObject jsonObject = new JSONObject(data);
                    address = jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return address;
            }

            @Override
            protected void onWorkFinished(String result) {
                super.onWorkFinished(result);
                // Clearing the reference records that no lookup is pending, so the next call has
                // nothing to cancel.
                locationThread = null;
                progressBar.setVisibility(View.GONE);
                address = result;
                // A null or empty result shows a dash, while the address field keeps that empty
                // value.
                if (StringUtils.isEmpty(address)) {
                    tvAddress.setText("-");
                } else {
                    tvAddress.setText(address);
                }
            }
        };
        locationThread.execute();
    }

    /**
     * The lookup currently held, or null when none is pending. It is cancelled on destroy.
     */
    private WorkerThread<String> locationThread;

    @Override
    protected void onResume() {
        super.onResume();
        // MapView lifecycle calls mirror the activity's own. The map is paused before the
        // activity, and it is destroyed after any pending lookup is cancelled.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (locationThread != null) {
            locationThread.cancel(true);
            locationThread = null;
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_location, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save returns latitude, longitude and the last lookup's address, which is null if a
        // lookup is still running or failed. Without any location, save shows an error toast and
        // the screen stays open.
        if (id == R.id.action_save) {
            if (centerLatLng != null) {
                Intent intent = new Intent();
                intent.putExtra("latitude", centerLatLng.latitude);
                intent.putExtra("longitude", centerLatLng.longitude);
                intent.putExtra("address", address);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            } else {
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_location));
            }
            return true;
        }
        if (id == R.id.action_search) {
            // At most one search dialog is open at a time. The reference is cleared when a result
            // is clicked, and a dismissed dialog is replaced.
            if (dialog == null || !dialog.isAdded()) {
                dialog = new SearchLocationDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog hands its chosen result over as an Intent in the clicked
                        // view's tag, under the keys lat, long and address.
                        Intent intent = (Intent) view.getTag();
                        dialog = null;
                        // A missing or empty address leaves the map and the location unchanged.
                        if (intent.getStringExtra("address") == null || intent.getStringExtra("address").equals("")) {
                        } else {
                            double latitude = intent.getExtras().getDouble("lat");
                            double longitude = intent.getExtras().getDouble("long");
                            tvAddress.setText(intent.getStringExtra("address"));
                            centerLatLng = new LatLng(latitude, longitude);
                            // This camera move fires the camera-change listener, which then
                            // recomputes centerLatLng from the pin and looks the address up again.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));

                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "SearchLocationDialog");
            }
        }
        // Search and any other item fall through to the superclass handler. Only save returns
        // early.
        return super.onOptionsItemSelected(item);
    }
}

// Stand-in for Play services' PlacePicker: opens the app's own map screen
// (com.zenneren.activity.SelectLocationActivity) and reads its "latitude"/"longitude"/"address"
// result extras back as a Place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public final class PlacePicker {
    static final String PICKER_ACTIVITY = "com.zenneren.activity.SelectLocationActivity";

    private PlacePicker() {
    }

    /**
     * Returns null when the result carries no position. The name is the address up to its first
     * comma, or the coordinates when no address was found.
     */
    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        String address = data.getStringExtra("address");
        String name;
        if (address == null || address.trim().isEmpty()) {
            address = "";
            name = String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
        } else {
            int comma = address.indexOf(',');
            name = (comma > 0 ? address.substring(0, comma) : address).trim();
        }
        return new Place(latLng, name, address);
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        public IntentBuilder() {
        }

        /** The picker opens centred on the bounds' centre. */
        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity.getPackageName(), PICKER_ACTIVITY));
            if (bounds != null) {
                LatLng center = bounds.getCenter();
                intent.putExtra("latitude", center.latitude);
                intent.putExtra("longitude", center.longitude);
            }
            return intent;
        }
    }
}

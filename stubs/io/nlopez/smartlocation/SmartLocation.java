// Stand-in for the SmartLocation library: a small replacement over Android's LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SmartLocation {
    private static final String[] LAST_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final LocationManager manager;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean oneFix;
        private LocationListener updates;

        LocationControl(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationState state() {
            return new LocationState(manager);
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        /** The newest known fix of the GPS, then network, then passive provider; or null. */
        public Location getLastLocation() {
            if (manager == null) {
                return null;
            }
            for (String provider : LAST_LOCATION_PROVIDERS) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission for, or no such, provider: try the next one.
                }
            }
            return null;
        }

        /**
         * With oneFix, a known last location is delivered on the main looper and nothing more is
         * asked; otherwise updates come from the first enabled provider (GPS, then network) until
         * stop, or until the first one with oneFix.
         */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            final Location last = getLastLocation();
            // With oneFix and a cached fix, this stub answers from the cache and asks no provider,
            // while the library requests one fresh fix instead.
            if (oneFix && last != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationUpdated(last);
                    }
                });
                return;
            }
            String provider = null;
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                return;
            }
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        stop();
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                updates = null;
            }
        }

        public void stop() {
            if (updates != null && manager != null) {
                manager.removeUpdates(updates);
            }
            updates = null;
        }
    }

    public static class LocationState {
        private final LocationManager manager;

        LocationState(LocationManager manager) {
            this.manager = manager;
        }

        /** True when the GPS or the network provider is on. */
        public boolean locationServicesEnabled() {
            return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
    }
}

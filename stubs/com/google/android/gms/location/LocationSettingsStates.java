// Stand-in for Play services' LocationSettingsStates: which location providers are usable (no caller
// reads them, so it holds none).
package com.google.android.gms.location;

public final class LocationSettingsStates {
}

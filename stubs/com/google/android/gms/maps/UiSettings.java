// Stand-in for Play services' UiSettings: the map's control switches (no controls are drawn).
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}

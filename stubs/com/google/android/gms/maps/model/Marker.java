// Stand-in for Play services' Marker: a pin on the map at a position.
package com.google.android.gms.maps.model;

public final class Marker {
}

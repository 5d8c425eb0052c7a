package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's BitmapDescriptor: nothing is drawn, so the image is not kept. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

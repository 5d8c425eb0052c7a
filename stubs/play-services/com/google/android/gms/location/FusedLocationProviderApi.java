/*
 * Declares only requestLocationUpdates, unlike Play services' larger interface.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play services' FusedLocationProviderApi. */
public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}

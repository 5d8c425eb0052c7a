/*
 * Loads a banner ad, sets a toolbar with an up arrow, then waits for the map asynchronously.
 * onMapReady shows the device's location when a location permission is held, frames the country
 * and starts listening for taps. The first tap ends the screen with the tapped point. Up and back
 * both go through onBackPressed, so each exit plays the same left_out animation. The ad view is
 * paused, resumed and destroyed along with the activity.
 */
package com.apps.marpharma;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map on which the user picks a pharmacy's location for AddPharmacy. A tap hands the point back as
 * the double extras latitude and longitude with RESULT_OK; back returns no result.
 */
public class PharmacyLocation extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacies_map);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Touchez l'emplacement de la pharmacie");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is not ready here; everything that needs it waits for onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // AddPharmacy opens this screen once a location permission is granted; it may be
        // withdrawn since.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling the my-location layer without either permission throws a SecurityException,
            // hence the check.
            map.setMyLocationEnabled(true);
        }
        // Morocco as a whole until the user moves closer.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.8, -7.1), 5));
        map.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        // Both extras are doubles: a tap at 31.63, -8.01 comes back as latitude 31.63 and
        // longitude -8.01.
        Intent data = new Intent();
        data.putExtra("latitude", point.latitude);
        data.putExtra("longitude", point.longitude);
        setResult(Activity.RESULT_OK, data);
        finish();
        // This runs after finish, so the closing screen slides out with left_out and the screen
        // beneath gets no enter animation.
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, leaves the screen the way back does, with no
        // result set.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }
}

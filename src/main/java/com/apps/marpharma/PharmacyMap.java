/*
 * Reads the pharmacy from the launching intent's extras and titles the toolbar with its name in
 * the Oswald font, then asks for the map asynchronously. When the map is ready, it parses the
 * coordinates and drops one marker with the pharmacy icon, the name as title and the address as
 * snippet. It then centres the camera there at street zoom. Up and back leave with the left_out
 * animation, and the ad view follows the activity's pause, resume and destroy.
 */
package com.apps.marpharma;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one pharmacy, handed in by AllPharmacies as the extras name, address and coordinates
 * ("lat,lng"), as a marker on the map with the camera on it.
 */
public class PharmacyMap extends AppCompatActivity implements OnMapReadyCallback {

    private AdView adView;
    /**
     * These stay empty until onCreate copies the extras. setupToolbar and onMapReady both read
     * them, so the copy must come before either runs.
     */
    private String name = "";
    private String address = "";
    private String coordinates = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacies_map);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("name");
            address = bundle.getString("address");
            coordinates = bundle.getString("coordinates");
        }

        // Called after the extras are read, since the title is the pharmacy's name.
        setupToolbar();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The string is split on its comma: "33.5886,-7.6326" gives latitude 33.5886 and longitude
        // -7.6326.
        String[] latLng = coordinates.split(",");
        LatLng position = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        map.addMarker(new MarkerOptions()
                .position(position)
                .title(name)
                .snippet(address)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_pharmacy_icon))));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setTitle runs before the loop, so the toolbar already holds its title view when every
        // TextView child is given the Oswald font.
        getSupportActionBar().setTitle(name);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView)
                ((TextView) view).setTypeface(typeface);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

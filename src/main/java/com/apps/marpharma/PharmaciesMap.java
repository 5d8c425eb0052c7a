/*
 * Displays the pharmacies from the "pharmacies" extra as markers on a map fragment, with a banner
 * ad and a toolbar that navigates back. onCreate shows a progress dialog when online, requests the
 * map asynchronously and builds the location client; onStart connects that client and onStop
 * disconnects it. onMapReady keeps the map and draws the markers on the first call only, while the
 * client's connection callbacks close the dialog. onLocationChanged recenters on the device and
 * requests the map again, which re-enters onMapReady without redrawing.
 */
package com.apps.marpharma;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.apps.marpharma.models.Pharmacy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Shows the pharmacies passed in the "pharmacies" extra as map markers. They are drawn once, when
 * the map is ready; the location client, which onStart connects, closes the progress dialog.
 */
public class PharmaciesMap extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    //---------------------------------------------------------------------------------------- Variables
    private GoogleApiClient apiClient;
    /**
     * Null until the first onMapReady; onLocationChanged and showPharmacies use it without a null
     * check.
     */
    private GoogleMap map;
    /**
     * The last device position received in onLocationChanged.
     */
    private LatLng currentLatLng;
    /**
     * Starts as an empty list in onCreate and is replaced by the extra when the intent carries
     * extras.
     */
    private ArrayList<Pharmacy> pharmacies;
    private NetworkChecker networkChecker;
    private ProgressDialog progressDialog;
    private LocationManager locationManager;
    private String latitude = "";
    private String longitude = "";
    /**
     * Assigned in setupAds, which onCreate runs first, so onPause, onResume and onDestroy use it
     * directly.
     */
    private AdView adView;

    private long fastestLocationInterval = 2000; // 2 sec
    private long locationInterval = 20000; // 20 sec

    //---------------------------------------------------------------------------------------- Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacies_map);

        // Initialize ads
        setupAds();

        pharmacies = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Without extras, pharmacies stays the empty list and showPharmacies draws no markers.
        if (bundle != null) {
            pharmacies = bundle.getParcelableArrayList("pharmacies");
        }

        // Toolbar
        setupToolbar();

        // Check Internet connectivity
        networkChecker = new NetworkChecker(getApplicationContext());

        // The dialog is created only when online. Offline, progressDialog stays null and the
        // callbacks' null checks skip it.
        if (networkChecker.isNetworkAvailable()) {

            // Progress
            progressDialog = new ProgressDialog(PharmaciesMap.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Récupération des pharmacies de garde...");
            progressDialog.show();
        }
        else {
            new AppHelper().showAlert(this, "Erreur", "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet."  , "error", Boolean.TRUE, Boolean.FALSE, "", "");
        }

        // Map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; the map cannot be used before then.
        mapFragment.getMapAsync(this);

        // Location manager
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);

        trackScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Connects on every start. The outcome arrives in onConnected or onConnectionFailed, and
        // both close the progress dialog.
        if (apiClient != null) apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Disconnect client
        if (apiClient.isConnected()) apiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // Dismissing here keeps the dialog from leaking its window if the activity ends while it
        // is still showing.
        if (progressDialog != null) progressDialog.dismiss();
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
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after the default back handling has finished the activity.
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as back and is reported as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.i("101", "onMapReady");

        // onLocationChanged asks for the map again, so the markers are drawn on the first call
        // only.
        boolean firstMap = this.map == null;
        this.map = googleMap;
        // The my-location layer needs a granted location permission; the markers do not.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }

        // Show pharmacies on the map
        if (firstMap) showPharmacies(pharmacies);
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.i("101", "onConnected");

        // Dismiss progress dialog
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection has been interrupted: reconnect.

        Log.i("101", "Connection Suspended");

        // Reconnects right away; a later onConnected runs the same dismiss, which finds the dialog
        // already closed.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.i("101", "Connection failed. Error: " + connectionResult.getErrorCode());
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.i("101", "onLocationChanged");

        // The device position is also kept as decimal strings, for example "12.5" and "-3.25".
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());

        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Jumps to zoom 12 on the device, then animates out to zoom 9 over 2000 ms; map must
        // already have been set by onMapReady.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12));
        map.animateCamera(CameraUpdateFactory.zoomTo(9), 2000, null);

        // Map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Requests the map again; onMapReady then sees a non-null map and skips drawing the
        // markers a second time.
        mapFragment.getMapAsync(this);
    }

    //---------------------------------------------------------------------------------------- Methods
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {

            // Only direct TextView children of the toolbar get the font, and the asset is loaded
            // again for each one found.
            for (int i = 0; i < toolbar.getChildCount(); i++) {

                View view = toolbar.getChildAt(i);
                if (view != null) {

                    if (view instanceof TextView) {
                        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
                        ((TextView)view).setTypeface(font);
                    }

                }
            }
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the up arrow, whose clicks reach the navigation listener set above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pharmacies à proximité");
    }

    /**
     * Adds one marker for each pharmacy with non-empty coordinates and centers on the last one
     * added. If none qualify, the camera is left where it was.
     */
    private void showPharmacies(ArrayList<Pharmacy> pharmacies) {

        LatLng pharmacyLatLng = null;

        for (int i = 0; i < pharmacies.size(); i++) {

            Pharmacy pharmacy = pharmacies.get(i);

            if (!pharmacy.getCoordinates().equalsIgnoreCase("")) {

                // The icon bitmap is decoded again for each pharmacy in the loop.
                Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.marker_pharmacy_icon);

                // Coordinates must be "lat,lng". For example, "12.5, -3.25" gives 12.5 and -3.25,
                // since parseDouble trims spaces. Any other non-empty form throws here.
                String[] pharmacyCoordinates = pharmacy.getCoordinates().split(",");

                double pharmacyLatitude = Double.parseDouble(pharmacyCoordinates[0]);
                double pharmacyLongitude = Double.parseDouble(pharmacyCoordinates[1]);

                pharmacyLatLng = new LatLng(pharmacyLatitude, pharmacyLongitude);

                String pharmacyType = "";
                // getOnDuty "1" labels the marker "De nuit", and any other value labels it "Du
                // jour"; the title becomes, for example, "Name (De nuit)".
                if (pharmacy.getOnDuty().equalsIgnoreCase("1")) {
                    pharmacyType = "De nuit";
                }
                else {
                    pharmacyType = "Du jour";
                }

                map.addMarker(new MarkerOptions()
                        .position(pharmacyLatLng)
                        .title(pharmacy.getName() + " (" + pharmacyType + ")")
                        .snippet(pharmacy.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
            }
        }

        if (pharmacyLatLng != null) {
            // Jumps to zoom 15 on the last marker, then animates out to zoom 13 over 2000 ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pharmacyLatLng, 15));
            map.animateCamera(CameraUpdateFactory.zoomTo(13), 2000, null);
        }
    }

    private void trackScreen() {

        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Home screen");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Initializes the ads SDK with the app ID, then loads one banner request whose network extras
     * cap ad content at the G rating. The listener is attached after loadAd and its callbacks are
     * empty, so load results change nothing here.
     */
    private void setupAds() {

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Initialize ads bundle
        Bundle bundle = new Bundle();
        bundle.putString("max_ad_content_rating", "G");
        // Initialize AdView
        adView = (AdView) findViewById(R.id.adView);
        // Initialize AdRequest instance
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Called when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Called when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Called when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Called when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Called when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

}

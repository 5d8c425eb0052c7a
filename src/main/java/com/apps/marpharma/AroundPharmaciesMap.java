/*
 * Shows a map of pharmacies near the device's current position. onCreate shows a progress dialog
 * if the network is up, asks for the map asynchronously and builds a location API client, which
 * onStart connects. Once the client is connected and location permission is held, onConnected
 * starts periodic location updates and reads the last known position. From that position it builds
 * a query URL from the natively supplied base, the coordinates, the device id and a random number,
 * and sends it through the app's shared Volley queue. A "success" reply is parsed with Gson into
 * Pharmacy objects, whose coordinates become markers on the map that onMapReady stored.
 */
package com.apps.marpharma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.apps.marpharma.models.Pharmacies;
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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for API client connection events, fused location updates and
 * map readiness, so all of these callbacks share the fields below.
 */
public class AroundPharmaciesMap extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    private GoogleApiClient apiClient;
    private LocationManager locationManager;
    private NetworkChecker connectionDetector;
    private ProgressDialog progressDialog;
    private ArrayList<Pharmacy> pharmacies;
    private AdView adView;
    /**
     * Empty until a position arrives; both onLocationChanged and the last-location callback
     * overwrite these strings, and only the latter uses them to build the request URL.
     */
    private String latitude = "";
    private String longitude = "";
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleMap map;
    /**
     * Null until the first location update; onMapReady centres the camera only once this is set.
     */
    private LatLng currentLatLng;
    private LocationRequest locationRequest;
    /**
     * Update interval of 20000 ms (20 s); the fastest interval of 2000 ms lets updates arrive up
     * to every 2 s when other clients request them.
     */
    private long interval = 20000L;
    private long fastestInterval = 2000L;


    static {
        // Binds the native library in the static initializer so the native URL getter below is
        // linked before any instance can call it.
        System.loadLibrary("keys");
    }

    /**
     * Supplies the base endpoint; callers append parameters that start with '&'.
     */
    public native String getAroundPharmaciesUrl();


    /**
     * Sends a GET, because the request body is null, and expects a JSON object whose "response"
     * field equals "success" in any case. The "pharmacies" object then goes to parsePharmacies,
     * which dismisses the dialog and places markers. Any other value, or a missing key, shows a
     * server error alert and dismisses the dialog.
     */
    private void requestPharmacies(String url) {
        Log.i("url", url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("101 Response", response.toString());

                        try {
                            // getString throws JSONException when the key is absent; the catch
                            // below handles that the same way as a non-success reply.
                            String result = response.getString("response");
                            Log.i("response", "" + result);
                            if (result.equalsIgnoreCase("success")) {
                                JSONObject pharmaciesObject = response.getJSONObject("pharmacies");
                                parsePharmacies(pharmaciesObject);
                            } else {
                                AppHelper appCore = new AppHelper();
                                // Launch notification
                                appCore.showAlert(AroundPharmaciesMap.this,
                                        "Erreur",
                                        "Erreur serveur. Veuillez réessayer plus tard.",
                                        "error", true, false, "", "");

                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new AppHelper().showAlert(AroundPharmaciesMap.this, "Erreur",
                                    "Erreur serveur. Veuillez réessayer plus tard.",
                                    "error", true, false, "", "");
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first, so it closes for every kind of Volley
                        // error, including the ones that show no alert.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Log.i("101 Error", error.toString());

                        // Only timeout and server errors raise an alert; a missing connection and
                        // any other VolleyError subtype are just logged.
                        if (error instanceof NoConnectionError) {
                            // No message when there is no connection
                        } else if (error instanceof TimeoutError) {
                            AppHelper appCore = new AppHelper();
                            // Launch notification
                            appCore.showAlert(AroundPharmaciesMap.this,
                                    "Erreur",
                                    "Erreur serveur. Délais d'attente trop lent, veuillez réessayer.",
                                    "error", true, false, "", "");
                        } else if (error instanceof ServerError) {
                            AppHelper appCore = new AppHelper();
                            // Launch notification
                            appCore.showAlert(AroundPharmaciesMap.this,
                                    "Erreur",
                                    "Erreur serveur. Veuillez réessayer plus tard.",
                                    "error", true, false, "", "");
                        }
                    }
                });
        // Each attempt waits up to 10000 ms, and Volley's default retry count and backoff
        // multiplier apply.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request queue belongs to the App singleton; Volley delivers the listeners above on
        // the main thread, so they can touch views and the map directly.
        App.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Adds one marker per pharmacy with a name title and an address snippet. It relies on map
     * having been set by onMapReady, and it skips entries whose coordinates string is empty.
     */
    private void showPharmacyMarkers(List<Pharmacy> pharmacies) {

        for (int j = 0; j < pharmacies.size(); j++) {

            Pharmacy pharmacy = pharmacies.get(j);

            // Attach latitude & longitude from the API
            if (pharmacy.getCoordinates().equalsIgnoreCase(""))
                continue;

            // Marker pharmacy icon
            Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.marker_pharmacy_icon);

            // The coordinates string is read as "lat,lng". For example, "33.5,-7.6" gives latitude
            // 33.5 and longitude -7.6. Text that lacks a comma or holds non-numeric parts throws
            // here.
            String[] latLong = pharmacy.getCoordinates().split(",");
            double latitude = Double.parseDouble(latLong[0]);
            double longitude = Double.parseDouble(latLong[1]);

            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions marker = new MarkerOptions().position(latLng)
                    .title(pharmacy.getName())
                    .snippet(pharmacy.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon));

            // Adding pharmacy marker to map
            map.addMarker(marker);

        }
    }

    /**
     * Converts the JSONObject back into text so Gson can map it onto the Pharmacies model. The
     * dialog is dismissed before either outcome. A null list means no pharmacy was returned, and
     * the user gets an info alert instead of markers.
     */
    private void parsePharmacies(JSONObject pharmaciesObj) {

        Gson gson = new Gson();
        String jsonPharmacies = String.valueOf(pharmaciesObj);
        Pharmacies pharmacies = gson.fromJson(jsonPharmacies, Pharmacies.class);

        List<Pharmacy> pharmaciesList = pharmacies.getPharmacies();

        if (progressDialog != null)
            progressDialog.dismiss();

        if (pharmaciesList == null) {
            new AppHelper().showAlert(AroundPharmaciesMap.this, "Infos", "Aucune pharmacie à proximite de vous dans le rayon de 1Km.",
                    "infos", true, false, "", "");
        } else {
            showPharmacyMarkers(pharmaciesList);
        }
    }

    /**
     * Installs the layout toolbar as the action bar, then gives its TextView children the Oswald
     * asset font. The navigation icon is wired to the same back handling as the system button, and
     * the title is set to "Carte".
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View view = toolbar.getChildAt(i);

                if (view instanceof TextView) {
                    final TextView textView = (TextView) view;
                    textView.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/Oswald.otf"));
                }
            }
        }

        // Navigation icon goes back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Adding manually the custom title
        getSupportActionBar().setTitle("Carte");
    }

    /**
     * Sends one screen-view hit named "Home screen" through the application's app tracker.
     */
    private void trackScreenView() {
        // Get tracker.
        Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Home screen");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Initializes the Mobile Ads SDK with the app id and loads a banner. The content rating is
     * limited to "G" through the AdMob network extras. Every listener callback is left empty.
     */
    private void setupAds() {

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Code to be executed when the ad request fails.
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation (0); the leaving screen plays left_out.
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_pharmacies_map);

        // On API levels above Gingerbread, the thread policy is replaced with one that permits all
        // operations on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Initialize the Mobile Ads SDK.
        setupAds();

        pharmacies = new ArrayList<>();

        // Set Toolbar
        setupToolbar();

        connectionDetector = new NetworkChecker(getApplicationContext());

        // The dialog appears only when the network is available, and the no-network path shows an
        // alert instead. The map and location setup below run in both cases.
        if (connectionDetector.isNetworkAvailable()) {
            progressDialog = new ProgressDialog(AroundPharmaciesMap.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Récupération des pharmacies à proximité...");
            progressDialog.show();
        } else {
            new AppHelper().showAlert(AroundPharmaciesMap.this, "Erreur",
                    "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.",
                    "error", true, false, "", "");
        }

        // Map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so map stays null until then.
        mapFragment.getMapAsync(this);

        // Built here, connected in onStart and disconnected in onStop; connection results come
        // back to onConnected, onConnectionSuspended and onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Track screen view
        trackScreenView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is released with the activity, and the dialog is dismissed so it does not
        // stay attached to a destroyed window.
        adView.destroy();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the home/up button, is treated as back.
        onBackPressed();
        return true;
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
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // onCreate always runs before onStart, so the client exists here; each return to the
        // foreground reconnects it.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Disconnects only a connected client, so stopping before the connection completes does
        // nothing here.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    // ---------------------------- LOCATION MANAGER ----------------------------

    protected void startLocationUpdates() {

        // Asks for high-accuracy updates using the interval fields. It is called from onConnected
        // after its own permission check, and it checks again because requestLocationUpdates needs
        // one of the location permissions. Without both, it returns silently.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval)
                .setFastestInterval(fastestInterval);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates go to this activity's onLocationChanged through the connected apiClient.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        Log.d("reque", "--->>>>");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away, whatever the suspension cause code is.
        Log.i("101", "Connection Suspended");
        apiClient.connect();
    }

    /**
     * On location changed ONLY after position/location change
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each update stores the position and, once map is set, jumps the camera to zoom 15. It
        // then animates to zoom 10 over 2000 ms and requests the map again, so onMapReady centres
        // on currentLatLng.
        Log.i("101", "onLocationChanged");

        // Updating Latitude & Longitude
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());

        // Kept in a field so the onMapReady call triggered below can centre on it.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (map != null) {
            // Moves camera to the location
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
            // Zoom the camera
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
        }

        // Request the map again
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * On Connection Connected Point
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Without fine or coarse location permission, this returns and neither updates nor the
        // pharmacy request are started.
        Log.i("101", "onConnected");

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        startLocationUpdates();
        // Last known location of the user
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Fetches the last known position once, with the listener scoped to this activity. The
        // pharmacy request is built from this position, not from later updates.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.

                if (location != null) {
                    // The network is checked again at callback time, since it may have dropped
                    // since onCreate.
                    if (connectionDetector.isNetworkAvailable()) {
                        // Logic to handle location object
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                        // Getting Android Unique ID
                        String androidId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // nextInt(9999-1000) returns 0 to 8998, so adding 1000 gives 1000 to 9998.
                        // For example, a draw of 0 gives 1000 and a draw of 8998 gives 9998.
                        int generateRandom = new Random().nextInt(9999-1000) + 1000;
                        // Produces "&uuid=<device id>&random=<n>", which is appended after the
                        // coordinates.
                        String uuidAndRandom = "&uuid="+androidId+"&random="+generateRandom;

                        // With latitude 33.5 and longitude -7.6, the base gains
                        // "&lat=33.5&lng=-7.6&uuid=...&random=...".
                        String urlWithCoords = getAroundPharmaciesUrl() + "&lat=" + latitude + "&lng=" + longitude + uuidAndRandom;
                        requestPharmacies(urlWithCoords);
                    } else {
                        new AppHelper().showAlert(AroundPharmaciesMap.this, "Erreur",
                                "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.",
                                "error", true, false, "", "");
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } else {
                    new AppHelper().showAlert(AroundPharmaciesMap.this, "Erreur",
                            "Erreur lors de la récupération de vos coordonnées GPS.",
                            "error", true, false, "", "");
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the error code is logged, and the dialog is closed without an alert.
        Log.i("101", "Connection failed. Error: " + connectionResult.getErrorCode());
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Map ready point
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("101", "onMapReady");
        map = googleMap;

        // setMyLocationEnabled throws SecurityException without a location permission, hence the
        // check.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        if (currentLatLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        }

    }

    // ---------------------------- ENDS LOCATION MANAGER ----------------------------
}

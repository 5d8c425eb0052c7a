/*
 * Runs the start screen. Each of its four buttons leads somewhere different: the on-duty cities
 * list, the nearby map, the drug list or a help alert. The city and drug buttons check the
 * network, show the shared progressDialog, build a URL from a native base string plus device ID
 * and random number, and queue a Volley request. Gson parses the response, which then either opens
 * the next activity or shows an alert. The map button first passes the location permission check
 * and then the GPS check. Alerts given confirmationCallback call back into onConfirm, which picks
 * its intent from pendingAction.
 */
package com.apps.marpharma;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.apps.marpharma.models.Cities;
import com.apps.marpharma.models.City;
import com.apps.marpharma.models.Drug;
import com.apps.marpharma.models.Drugs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen. Each button starts one flow: on-duty cities, the nearby map, all drugs, or help.
 * Remote lists are fetched here before the next screen opens. This activity is also the
 * ConfirmationCallback for the alerts it shows, so their confirm button lands in onConfirm.
 */
public class Home extends AppCompatActivity implements ConfirmationCallback {

    //-------------------------------------------------------------------------------- Variables
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and consulted before each fetch and before the map is opened, so the
     * offline alert replaces the request.
     */
    private NetworkChecker networkChecker;
    /**
     * Set only by the on-duty button and forwarded to CitiesList as the "pharmacy_type" extra; it
     * stays empty until that button is tapped.
     */
    private String pharmacyType = "";
    /**
     * Routes a successful cities response: true opens AddPharmacy with the cities, false opens
     * CitiesList. The on-duty button sets it to false before each fetch.
     */
    private boolean addPharmacyMode = false;
    /**
     * Chooses the onConfirm branch. "help" opens the mail chooser, and any other value,
     * including this empty start, opens location settings.
     */
    private String pendingAction = "";

    static {
        // Runs once when the class is initialized, so the native library is loaded before
        // getCitiesUrl or getDrugsUrl can be called.
        System.loadLibrary("keys");
    }

    /**
     * Both are implemented in the native library loaded above; their strings are used as the base
     * that fetchCities and fetchDrugs extend with query parameters.
     */
    public native String getCitiesUrl();
    public native String getDrugsUrl();

    //----------------------------------------------------------------------- Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Above API 9, this replaces the thread policy with one that permits every operation, so
        // StrictMode reports nothing on this thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Network checker
        networkChecker = new NetworkChecker(getApplicationContext());

        getSupportActionBar().hide();

        // These lookups by id need the layout set by setContentView above; each binder attaches
        // one click listener.
        applyCustomFont();
        bindOnDutyButton();
        bindAroundButton();
        bindAllDrugsButton();
        bindHelpButton();

        // Shows the help alert only on the very first launch; see showWelcomeMessage.
        showWelcomeMessage();

        // Called from onCreate, so a recreated activity, for example after rotation, reports the
        // screen view again.
        trackScreen();
    }

    /**
     * Request code 1 matches the one passed by checkLocationPermission. Only grantResults[0], the
     * coarse-location answer because it comes first in the request array, is checked. The length
     * guard covers an empty array from an interrupted request, and a denial leaves the screen as
     * it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGpsAvailability();
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records the span while the
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onStop", "onStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onPause() {
        Log.i("onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("onResume", "onResume");
        super.onResume();
    }

    //---------------------------------------------------------------------------------------- Methods
    private void requestCities(String url) {

        // A null body makes JsonObjectRequest send a GET. Volley delivers both listeners on the
        // main thread, so they can dismiss the dialog and show alerts directly.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.i("101 Response", response.toString());

                try {

                    String serverResponse = response.getString("response");
                    Log.i("response", "" + serverResponse);

                    // Anything but "success", case ignored, is shown as a server error. A missing
                    // "response" or "cities" key ends in the JSONException catch, which shows the
                    // same server error.
                    if (serverResponse.equalsIgnoreCase("success")) {

                        JSONObject citiesJson = response.getJSONObject("cities");
                        handleCitiesResponse(citiesJson);
                    }
                    else {

                        new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }},

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Dismissed before the type checks, so the dialog closes for every error
                        // type; only timeouts and server errors also show an alert.
                        if (progressDialog != null) progressDialog.dismiss();

                        Log.i("101 Error", error.toString());

                        if (error instanceof NoConnectionError) {
                        }
                        else if (error instanceof TimeoutError) {
                            new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Délais d'attente trop lent." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        }
                        else if (error instanceof ServerError) {
                            new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        }
                    }
                }

        );

        // Add the request to the RequestQueue.
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * The unchecked cast succeeds only if the list is an ArrayList of Parcelable items at runtime;
     * otherwise it throws before the intent is started.
     */
    private void openCitiesList(List<City> cities) {

        Intent intent = new Intent();
        intent.setClass(this, CitiesList.class);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("cities", (ArrayList<? extends Parcelable>) cities);
        intent.putExtras(bundle);
        intent.putExtra("pharmacy_type", this.pharmacyType);

        startActivity(intent);
        // Activity transition
        overridePendingTransition(R.anim.right_in, R.anim.stable);

        // Dismissed after startActivity, so the dialog stays up until the new screen has been
        // requested.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * A null list shows the info alert and closes the dialog. An empty but non-null list is not
     * caught here and still opens the next screen with no cities.
     */
    private void handleCitiesResponse(JSONObject citiesJson) {

        // Cities
        Cities citiesObject = new Gson().fromJson(String.valueOf(citiesJson), Cities.class);
        List<City> citiesList = citiesObject.getCities();

        if (citiesList == null) {

            new AppHelper().showAlert(Home.this, "Infos", "Aucune ville trouvée.", "infos", Boolean.TRUE, Boolean.FALSE, "", "");
            if (progressDialog != null) progressDialog.dismiss();
        }
        else {

            if (addPharmacyMode) {
                openAddPharmacy(citiesList);
            }
            else {
                openCitiesList(citiesList);
            }
        }
    }

    /**
     * Sends one screen view for each call; the tracker comes from the App instance, so the cast
     * needs App to be this process's Application class.
     */
    private void trackScreen() {

        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Home screen");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Same flow as requestCities, but it reads the "drugs" object and hands it to
     * handleDrugsResponse. The error branches and alert texts are the same.
     */
    private void requestDrugs(String url) {

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.i("101 Response", response.toString());

                try {

                    String serverResponse = response.getString("response");
                    Log.i("response", "" + serverResponse);

                    if (serverResponse.equalsIgnoreCase("success")) {

                        JSONObject drugsJson = response.getJSONObject("drugs");
                        handleDrugsResponse(drugsJson);
                    }
                    else {

                        new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                    if (progressDialog != null) progressDialog.dismiss();
                }
            }},

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (progressDialog != null) progressDialog.dismiss();

                        Log.i("101 Error", error.toString());

                        if (error instanceof NoConnectionError) {
                        }
                        else if (error instanceof TimeoutError) {
                            new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Délais d'attente trop lent." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        }
                        else if (error instanceof ServerError) {
                            new AppHelper().showAlert(Home.this, "Erreur", "Erreur serveur. Veuillez réessayer plus tard." , "error", Boolean.TRUE, Boolean.FALSE, "", "");
                        }
                    }
                }

        );

        // Add the request to the RequestQueue.
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * No extras are attached. The list was stored under "drugs" in the "myPref" preferences just
     * before this call.
     */
    private void openAllDrugs(List<Drug> drugs) {

        Intent intent = new Intent();
        intent.setClass(this, AllDrugs.class);
        startActivity(intent);
        // Activity transition
        overridePendingTransition(R.anim.right_in, R.anim.stable);

        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * On a null list it only alerts. Otherwise it stores the list as JSON and then opens the drug
     * screen, in that order.
     */
    private void handleDrugsResponse(JSONObject drugsJson) {

        // Drugs
        Drugs drugsObject = new Gson().fromJson(String.valueOf(drugsJson), Drugs.class);
        List<Drug> drugsList = drugsObject.getDrugs();

        if (drugsList == null) {

            new AppHelper().showAlert(Home.this, "Infos", "Aucun médicament trouvé.", "infos", Boolean.TRUE, Boolean.FALSE, "", "");
            if (progressDialog != null) progressDialog.dismiss();
        }
        else {

            // Only the parsed list is serialized, not the wrapper object, so the stored string is
            // a JSON array.
            String jsonDrugs = new Gson().toJson(drugsList);
            Log.i("TAG", "jsonDrugs = " + jsonDrugs);
            // commit() writes synchronously, so the value is saved before openAllDrugs starts the
            // next activity.
            getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("drugs", jsonDrugs).commit();

            openAllDrugs(drugsList);
        }
    }

    /**
     * getPreferences uses a file private to this activity, separate from "myPref". The default
     * true makes a fresh install show the alert. The flag is written false before the alert
     * appears, so the alert comes up once even if the app closes while it is showing.
     */
    private void showWelcomeMessage() {

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences.getBoolean("FirstTimeLaunch", true)) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FirstTimeLaunch", false);
            editor.commit();

            AppHelper addPharmaAlert = new AppHelper();
            // With the callback set, the alert's confirm button calls onConfirm, which branches on
            // pendingAction.
            addPharmaAlert.confirmationCallback = this;
            addPharmaAlert.showAlert(this, "Nous aider", getResources().getString(R.string.welcome_message), "infos", Boolean.TRUE, Boolean.FALSE, "", "");
        }
    }

    /**
     * Builds the same cities parcel as openCitiesList, but sends the "type" extra "ADD PHARMACY"
     * instead of "pharmacy_type"; it is reached only when addPharmacyMode is true.
     */
    private void openAddPharmacy(List<City> cities) {

        Intent intent = new Intent();
        intent.setClass(this, AddPharmacy.class);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("cities", (ArrayList<? extends Parcelable>) cities);
        intent.putExtras(bundle);
        intent.putExtra("type", "ADD PHARMACY");

        startActivity(intent);
        // Activity transition
        overridePendingTransition(R.anim.right_in, R.anim.stable);

        if (progressDialog != null) progressDialog.dismiss();
    }

    //------------------------------------------------------------------------------- UI
    private void bindOnDutyButton() {

        Button onDutyButton = (Button)findViewById(R.id.onDutyPharmaciesButton);
        onDutyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields are set before the fetch because the asynchronous response reads
                // them when it arrives.
                pharmacyType = "ON DUTY PHARMACIES";
                addPharmacyMode = false;
                fetchCities();
            }
        });
    }

    private void bindAroundButton() {

        Button aroundButton = (Button)findViewById(R.id.aroundPharmaciesButton);

        aroundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens only after the permission check and then the GPS check both pass.
                checkLocationPermission();
            }
        });
    }

    private void bindAllDrugsButton() {

        Button allDrugsButton = (Button)findViewById(R.id.allDrugsPharmacyButton);

        allDrugsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchDrugs();
            }
        });
    }

    private void bindHelpButton() {

        Button helpButton = (Button)findViewById(R.id.helpUsButton);

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same alert as the first-launch welcome; confirming it goes to onConfirm.
                AppHelper addPharmaAlert = new AppHelper();
                addPharmaAlert.confirmationCallback = Home.this;
                addPharmaAlert.showAlert(Home.this, "Nous aider", getResources().getString(R.string.welcome_message), "infos", Boolean.TRUE, Boolean.FALSE, "", "");
            }
        });
    }

    private void fetchCities() {

        // Offline, only an alert is shown and no dialog is created, so progressDialog keeps
        // whatever value it had before.
        if (networkChecker.isNetworkAvailable()) {
            // Progress
            progressDialog = new ProgressDialog(Home.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Récupération des villes...");
            progressDialog.show();

            // Device unique ID
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Generate random number
            Random rand = new Random();
            // nextInt(8999) returns 0 to 8998, so randomNum is a four-digit value from 1000 to
            // 9998. Each tap draws a new one, so repeated requests use different URLs.
            int randomNum = rand.nextInt(8999) + 1000;
            // Url
            String baseUrl = getCitiesUrl();
            // Parameters are appended with '&' only, as in base + "&uuid=<id>&random=4821"; no '?'
            // is added here.
            String url = baseUrl + "&uuid=" + deviceID + "&random=" + randomNum;
            Log.i("cities url", url);
            // Request
            requestCities(url);
        }
        else {
            new AppHelper().showAlert(this, "Erreur", "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet."  , "error", Boolean.TRUE, Boolean.FALSE, "", "");
        }
    }

    private void fetchDrugs() {

        // Mirrors fetchCities with the drugs base string and message. It reuses the same
        // progressDialog field that the drugs listeners dismiss.
        if (networkChecker.isNetworkAvailable()) {
            // Progress
            progressDialog = new ProgressDialog(Home.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Récupération de la liste des médicaments...");
            progressDialog.show();

            // Device unique ID
            String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Generate random number
            Random rand = new Random();
            int randomNum = rand.nextInt(8999) + 1000;
            // Url
            String baseUrl = getDrugsUrl();
            String url = baseUrl + "&uuid=" + deviceID + "&random=" + randomNum;
            Log.i("drugs url", url);
            // Request
            requestDrugs(url);
        }
        else {
            new AppHelper().showAlert(this, "Erreur", "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet."  , "error", Boolean.TRUE, Boolean.FALSE, "", "");
        }
    }

    private void applyCustomFont() {

        // The font is loaded from assets on each call; a missing file makes createFromAsset throw,
        // which stops onCreate.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
        TextView agreementTextView = (TextView)findViewById(R.id.publicationAgreementTextView);
        agreementTextView.setTypeface(font);
    }

    //------------------------------------------------------------------------------ GPS
    private void checkLocationPermission() {

        // Both permissions are requested only on API 23 and up when neither is granted. If either
        // is already granted, or on older versions with install-time grants, it goes straight to
        // the GPS check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Code 1 routes the answer to the case 1 branch of onRequestPermissionsResult.
            requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        else {
            checkGpsAvailability();
        }
    }

    private void checkGpsAvailability() {

        // Set first, so that confirming the GPS alert below opens location settings in
        // onConfirm.
        pendingAction = "gps";

        LocationManager manager = (LocationManager)getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is tested. With GPS off, the enable prompt is shown instead of the
        // map, even if network location is on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Log.i("checkGPSAvailability", "not available");

            AppHelper locServiceAlert = new AppHelper();
            locServiceAlert.confirmationCallback = this;
            // Two-button alert. Confirming it calls onConfirm through confirmationCallback.
            locServiceAlert.showAlert(this, "Infos", "Veuillez activer le service de localisation sur votre appareil (GPS) pour avoir plus de précision.", "infos", Boolean.FALSE, Boolean.TRUE, "Activer", "Ne pas activer");
        }
        else {

            Log.i("checkGPSAvailability", "available");

            // Connectivity is checked only after GPS passes, so an offline device with GPS off
            // sees the GPS prompt first.
            if (networkChecker.isNetworkAvailable()) {
                openAroundMap();
            }
            else {
                new AppHelper().showAlert(this, "Erreur", "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet."  , "error", Boolean.TRUE, Boolean.FALSE, "", "");
            }
        }
    }

    /**
     * Starts AroundPharmaciesMap without extras and with the same slide-in transition as the other
     * screens; no progress dialog is involved on this path.
     */
    private void openAroundMap() {

        Intent intent = new Intent();
        intent.setClass(this, AroundPharmaciesMap.class);
        startActivity(intent);
        // Activity transition
        overridePendingTransition(R.anim.right_in, R.anim.stable);
    }

    //---------------------------------------------------------------------------- Callbacks
    @Override
    public void onConfirm() {

        // Help: contact by e-mail; otherwise open the location settings
        Intent intent;

        // equalsIgnoreCase makes "HELP" match too. Any other value, including "gps" set by
        // checkGpsAvailability, falls through to the settings intent.
        if (pendingAction.equalsIgnoreCase("help")) {

            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@pharmacy-app.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact MarPharma");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // Wrapping the intent in a chooser lists the apps that handle ACTION_SEND for this
            // type, instead of starting a default one.
            intent = Intent.createChooser(intent, "Nous contacter");
            startActivity(intent);
        }
        else {

            // Started with startActivity, so no result comes back and the map is not opened from
            // this branch.
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            startActivity(intent);
        }

    }

}

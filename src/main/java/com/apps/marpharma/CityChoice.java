/*
 * Lets the user pick a city for a pharmacy search, fetches that city's pharmacies from a web
 * service and opens the list screen with them. onCreate reads the city list and pharmacy type from
 * the launching intent, then wires the city picker and the validate button. The picker writes the
 * chosen city's name, schedules and on-duty date into shared fields, and the validate button turns
 * the name and type into a query URL. The Volley reply is parsed with Gson and handed, together
 * with those same fields, to the AllPharmacies screen. The progress dialog shown on validate is
 * closed by the error listener, by a reply without a pharmacy list, or by the hand-off to the next
 * screen.
 */
package com.apps.marpharma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.apps.marpharma.models.City;
import com.apps.marpharma.models.Pharmacies;
import com.apps.marpharma.models.Pharmacy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChoice extends AppCompatActivity {

    /**
     * Created in onCreate and queried on every validate tap before any request is sent.
     */
    private NetworkChecker networkChecker;
    /**
     * Filled from the "cities" extra; it backs the picker adapter and is indexed by the tapped row
     * position. It stays null when the activity starts without extras.
     */
    private ArrayList<City> cities;
    /**
     * Replaced on every validate tap that finds a network; each path that closes it checks for
     * null first.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in initViews, which must run before setupCityPicker attaches its listener and
     * before the picker rewrites the label.
     */
    private Button cityButton;
    /**
     * cityName starts as "Agadir", so pressing validate without picking a city queries that city.
     * The schedules and the on-duty date keep these defaults until a city is picked.
     */
    private String pharmacyType = "", cityName = "Agadir";
    /**
     * openPharmacyList forwards all four city fields unchanged to the list screen.
     */
    private String cityScheduleNight = "24/24", cityScheduleDay = "", cityOndutyDate = "";
    /**
     * Bound in setupAds; onPause, onResume and onDestroy call it directly, so setupAds must run in
     * onCreate.
     */
    private AdView adView;

    /**
     * Plays the left_out exit animation after the default back handling; the toolbar up arrow and
     * every options item route here.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.left_out);
    }

    /**
     * Maps an AdMob load error code to a short label for the log; a code outside the four cases
     * yields an empty string.
     */
    private String describeAdError(int errorCode) {
        String description = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                description = "Internal error";
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                description = "Invalid request";
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                description = "Network Error";
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                description = "No fill";
                break;
            }
        }
        return description;
    }

    private void initViews() {

        // Font loaded from assets and applied to both the heading and the city button.
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald.otf");
        TextView cityChoiceTextView = (TextView) findViewById(R.id.cityChoiceTextView);
        cityButton = (Button) findViewById(R.id.cityChoiceButton);

        cityChoiceTextView.setTypeface(typeFace);
        cityButton.setTypeface(typeFace);
    }

    /**
     * Installs the layout toolbar as the action bar, applies the Oswald font to each TextView
     * child it has at this point, and makes the up arrow call onBackPressed.
     */
    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Set custom font
        if (myToolbar != null) {
            for (int i = 0; i < myToolbar.getChildCount(); ++i) {
                View view = myToolbar.getChildAt(i);
                if (view != null && view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Typeface myTypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald.otf");
                    textView.setTypeface(myTypeFace);
                }
            }
        }
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getSupportActionBar returns the toolbar installed above, so these calls depend on
        // setSupportActionBar having run first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Choix de la ville");
    }

    /**
     * Sends one "Home screen" screen-view hit through the application's app tracker each time
     * onCreate runs.
     */
    private void trackHomeScreen() {
        // Get tracker.
        Tracker t = ((App) this.getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
        t.setScreenName("Home screen");
        t.send(new HitBuilders
                .ScreenViewBuilder()
                .build());
    }

    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener only logs, under tag "101", whether the banner loaded or why it failed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("101", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("101", "Failed to load add : " + describeAdError(errorCode));
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Issues a GET through the app-wide Volley queue; success goes to handleResponse and failures
     * go to the error listener, both delivered on the main thread.
     */
    private void requestPharmacies(String url) {
        Log.i("url", url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("101 Response", response.toString());
                        try {
                            // A JSONException raised while handling the reply is only printed, so
                            // no alert is shown for it.
                            handleResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first, so every error type, including the silent
                // NoConnectionError, ends the waiting state.
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppHelper appHelper;
                String msg = "";
                Log.i("101 Error", error.toString());
                // A NoConnectionError closes the dialog without any alert. Timeout and server errors
                // each show their own message, and any other type shows nothing.
                if (error instanceof NoConnectionError) {
                    // no alert for this error type
                } else if (error instanceof TimeoutError) {
                    appHelper = new AppHelper();
                    msg = "Erreur serveur. Délais d'attente trop lent, veuillez réessayer.";

                    appHelper.showAlert(CityChoice.this, "Erreur", msg, "error", true, false, "", "");
                } else if (error instanceof ServerError) {
                    appHelper = new AppHelper();
                    msg = "Erreur serveur. Veuillez réessayer plus tard.";
                    appHelper.showAlert(CityChoice.this, "Erreur", msg, "error", true, false, "", "");
                }
            }
        });
        // 10 000 ms initial timeout with Volley's default retry count and backoff multiplier; once
        // the retries are used up, a TimeoutError reaches the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // App.getInstance() supplies the shared request queue; the request runs asynchronously and
        // this method returns at once.
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Maps the whole JSON reply onto Pharmacies with Gson by turning it back into a string. A null
     * pharmacy list shows an informational "update in progress" alert and closes the dialog; any
     * list, even an empty one, goes to openPharmacyList.
     */
    private void handleResponse(JSONObject response) throws JSONException {
        Gson gson = new Gson();
        Pharmacies pharmacies = gson.fromJson(String.valueOf(response), Pharmacies.class);
        List<Pharmacy> pharmacyList = pharmacies.getPharmacies();

        if (pharmacyList == null) {
            AppHelper appHelper = new AppHelper();
            String msg = "On est en train de faire la mise à jour des pharmacies en garde. Veuillez réessayer dans un instant.";
            appHelper.showAlert(this, "Infos", msg, "infos", true, false, "", "");
            if (progressDialog != null)
                progressDialog.dismiss();
        } else {
            openPharmacyList(pharmacyList);
        }
    }

    /**
     * Each tap builds a fresh dialog that lists the cities through CityAdapter; choosing a row
     * copies that city's name, night and day schedules and on-duty date into the fields, relabels
     * the button and closes the dialog.
     */
    private void setupCityPicker() {
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(CityChoice.this);
                FrameLayout frameLayout = new FrameLayout(CityChoice.this);
                dialog.setView(frameLayout);
                final AlertDialog alertDialog = dialog.create();
                // A touch outside does not dismiss the dialog, so it closes on a row tap or the
                // back key.
                alertDialog.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = alertDialog.getLayoutInflater();
                // The layout is inflated straight into the FrameLayout already set as the dialog
                // view, so the returned view is that frame and the lookups below search inside it.
                View dialoglayout = inflater.inflate(R.layout.cities_listview, frameLayout);
                ListView citiesListView = (ListView) dialoglayout.findViewById(R.id.citiesListView);
                Typeface typeFace = Typeface.createFromAsset(CityChoice.this.getAssets(), "fonts/Oswald.otf");
                TextView alertDialogTitleTextView = (TextView) dialoglayout.findViewById(R.id.alertDialogTitleTextView);
                alertDialogTitleTextView.setTypeface(typeFace);
                CityAdapter adapter = new CityAdapter(CityChoice.this, cities);
                citiesListView.setAdapter(adapter);
                citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes the same cities list the adapter was built from, so the
                        // tapped row and the copied city match.
                        cityName = cities.get(position).getName();
                        cityScheduleNight = cities.get(position).getScheduleNight();
                        cityScheduleDay = cities.get(position).getScheduleDay();
                        cityOndutyDate = cities.get(position).getOnduty_date();
                        Log.i("_cityScheduleNight", cityScheduleNight);
                        Log.i("_cityScheduleDay", cityScheduleDay);
                        cityButton.setText(cities.get(position).getName());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Checks connectivity first: without a network it shows an error alert and sends nothing;
     * otherwise it shows the progress dialog and requests the chosen city's pharmacies.
     */
    private void setupValidateButton() {
        Button validateButton = (Button) findViewById(R.id.validateButton);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper appHelper;
                String errorMsg = "";
                if (networkChecker.isNetworkAvailable()) {
                    progressDialog = new ProgressDialog(CityChoice.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Récupération des pharmacies...");
                    progressDialog.show();

                    // Only lower-case é, è, ï and â are folded, e.g. "Kénitra" becomes "Kenitra".
                    // The name is then encoded for the query string, e.g. "Beni%20Mellal".
                    String cityNameUrl = cityName.replace('é', 'e');
                    cityNameUrl = cityNameUrl.replace('è', 'e');
                    cityNameUrl = cityNameUrl.replace('ï', 'i');
                    cityNameUrl = cityNameUrl.replace('â', 'a');
                    cityNameUrl = Uri.encode(cityNameUrl);
                    // "ALL PHARMACIES" selects type=all, and any other value, including the empty
                    // default, selects type=onduty; e.g. with no extras and no city picked the
                    // query ends in type=onduty&city=Agadir.
                    String url = pharmacyType.equals("ALL PHARMACIES") ? "http://pharmacies.example/ws/marpharma-ws/get-pharmacies.php?type=all&city=" + cityNameUrl : "http://pharmacies.example/ws/marpharma-ws/get-pharmacies.php?type=onduty&city=" + cityNameUrl;
                    requestPharmacies(url);
                } else {
                    appHelper = new AppHelper();
                    errorMsg = "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.";
                    appHelper.showAlert(CityChoice.this, "Erreur", errorMsg, "error", true, false, "", "");
                }
            }
        });
    }

    /**
     * Bundles the list and the five string fields under fixed keys for AllPharmacies, starts it
     * with the right_in transition, then closes the progress dialog.
     */
    private void openPharmacyList(List<Pharmacy> pharmacies) {
        Intent pharmaciesIntent = new Intent();
        pharmaciesIntent.setClass(this, AllPharmacies.class);
        Bundle b = new Bundle();
        // putParcelableArrayList takes an ArrayList of Parcelable, so the List built by Gson is
        // cast to that type here.
        b.putParcelableArrayList("pharmacies", (ArrayList<? extends Parcelable>) pharmacies);
        b.putString("pharmacyType", pharmacyType);
        b.putString("cityName", cityName);
        b.putString("cityScheduleNight", cityScheduleNight);
        b.putString("cityScheduleDay", cityScheduleDay);
        b.putString("cityOndutyDate", cityOndutyDate);
        Log.i("cityScheduleNight 1", "cityScheduleNight " + cityScheduleNight);
        Log.i("cityScheduleDay 1", "cityScheduleDay" + cityScheduleDay);
        pharmaciesIntent.putExtras(b);
        startActivity(pharmaciesIntent);
        overridePendingTransition(R.anim.right_in, R.anim.stable);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Order matters: the layout must be set before setupAds and initViews look up views, and
     * initViews must assign cityButton before setupCityPicker uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag hides the status bar while this screen is shown.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_city_choice);
        setupAds();
        networkChecker = new NetworkChecker(this.getApplicationContext());
        Bundle b = getIntent().getExtras();

        if (b != null) {
            cities = b.getParcelableArrayList("cities");
            pharmacyType = b.getString("pharmacy_type");
        }
        initViews();
        setupToolbar();
        setupCityPicker();
        setupValidateButton();

        trackHomeScreen();
    }

    /**
     * Every options item, including home/up, is handled as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * The ad is paused before the activity pauses, resumed after it resumes, and destroyed before
     * super.onDestroy.
     */
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Reports activity start to GoogleAnalytics; onStop reports the matching stop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}

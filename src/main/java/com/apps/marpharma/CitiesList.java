/*
 * Lists the cities passed in by the launching Intent, filters them as the user types, and on a tap
 * fetches the chosen city's on-duty pharmacies. A tap saves the city's name, night and day
 * schedules and on-duty date in fields. It then builds a URL from the natively supplied base, the
 * folded and encoded city name, the device id and a random number, and sends it through the app's
 * Volley queue. A "success" reply is parsed with Gson; when it holds a list, that list goes to
 * AllPharmacies in a Bundle together with the saved city fields and the pharmacy type.
 */
package com.apps.marpharma;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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
 * A single activity owns the list, the search box and the request flow, and the tap handler shares
 * city details with openPharmaciesList through fields.
 */
public class CitiesList extends AppCompatActivity {

    private ListView citiesListView;
    private EditText searchEditText;
    private CityListAdapter adapter;
    private ArrayList<City> cities;
    private AdView adView;
    private NetworkChecker connectionDetector;
    private ProgressDialog progressDialog;
    /**
     * Read from the "pharmacy_type" extra and forwarded unchanged to AllPharmacies.
     */
    private String pharmacyType = "";
    /**
     * Each tap overwrites this and the schedule and date fields before any request is sent, so
     * openPharmaciesList always forwards the tapped city's values.
     */
    private String cityName = "Agadir";
    private String cityScheduleNight = "24/24"; // Initial text On-duty for Agadir city (Night)
    private String cityScheduleDay = "";
    private String cityOndutyDate = "";

    static {
        // Binds the native library before the native URL getter below can be called.
        System.loadLibrary("keys");
    }

    /**
     * Supplies the base endpoint; the tap handler appends parameters that start with '&'.
     */
    public native String getPharmaciesUrl();

    /**
     * Installs the layout toolbar as the action bar and applies the Oswald asset font to its
     * TextView children. The navigation icon is wired to back handling, and the title is set to
     * "Choix de la ville".
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(toolbar != null) {
            for(int i =0; i < toolbar.getChildCount(); i++) {
                final View view = toolbar.getChildAt(i);

                if(view instanceof TextView) {
                    final TextView textView = (TextView) view;
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf"));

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
        getSupportActionBar().setTitle("Choix de la ville");
    }

    /**
     * Sends a GET, because the body is null. When "response" equals "success" in any case, the
     * "pharmacies" object goes to parsePharmacies; any other value shows a server error alert and
     * dismisses the dialog.
     */
    private void requestPharmacies(String url) {
        Log.i("url", url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("101 Response", response.toString());

                        try {
                            String result = response.getString("response");
                            Log.i("response", "" + result);
                            if (result.equalsIgnoreCase("success")) {
                                JSONObject pharmaciesObject = response.getJSONObject("pharmacies");
                                parsePharmacies(pharmaciesObject);
                            } else {
                                AppHelper appCore = new AppHelper();
                                // Launch notification
                                appCore.showAlert(CitiesList.this,
                                        "Erreur",
                                        "Erreur serveur. Veuillez réessayer plus tard.",
                                        "error", true, false, "", "");
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog closes for every Volley error, but only timeout and server
                        // errors raise an alert.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Log.i("101 Error", error.toString());

                        if (error instanceof NoConnectionError) {
                            // No message when there is no connection
                        } else if (error instanceof TimeoutError) {
                            AppHelper appCore = new AppHelper();
                            // Launch notification
                            appCore.showAlert(CitiesList.this,
                                    "Erreur",
                                    "Erreur serveur. Délais d'attente trop lent, veuillez réessayer.",
                                    "error", true, false, "", "");
                        } else if (error instanceof ServerError) {
                            AppHelper appCore = new AppHelper();
                            // Launch notification
                            appCore.showAlert(CitiesList.this,
                                    "Erreur",
                                    "Erreur serveur. Veuillez réessayer plus tard.",
                                    "error", true, false, "", "");
                        }
                    }
                });

        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the App singleton's shared queue; responses arrive on the main thread.
        App.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Passes the pharmacies and the city fields saved by the last tap to AllPharmacies. The cast
     * works only if the list is an ArrayList of Parcelable elements; Gson builds List fields as
     * ArrayList.
     */
    private void openPharmaciesList(List<Pharmacy> pharmacies) {

        Intent pharmaciesIntent = new Intent();
        pharmaciesIntent.setClass(CitiesList.this, AllPharmacies.class);

        // Passing the pharmacies and the city details in a Bundle
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("pharmacies",(ArrayList<? extends Parcelable>) pharmacies);
        bundle.putString("pharmacyType", pharmacyType);
        bundle.putString("cityName", cityName);
        bundle.putString("cityScheduleNight", cityScheduleNight);
        bundle.putString("cityScheduleDay", cityScheduleDay);
        bundle.putString("cityOndutyDate", cityOndutyDate);

        Log.i("cityScheduleNight 1", "cityScheduleNight "+ cityScheduleNight);
        Log.i("cityScheduleDay 1", "cityScheduleDay"+ cityScheduleDay);

        // Passing bundle to the intent
        pharmaciesIntent.putExtras(bundle);

        // The new screen slides in with right_in while this one stays put with stable, and the
        // dialog is closed only after the activity is launched.
        startActivity(pharmaciesIntent);
        overridePendingTransition(R.anim.right_in, R.anim.stable);

        // Dismissing progressDialog
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Converts the JSONObject back to text for Gson. A null list shows an "update in progress"
     * info alert and closes the dialog; otherwise openPharmaciesList runs and closes the dialog
     * itself.
     */
    private void parsePharmacies(JSONObject pharmaciesObj) {

        Gson gson = new Gson();
        String jsonPharmacies = String.valueOf(pharmaciesObj);
        Pharmacies pharmacies = gson.fromJson(jsonPharmacies, Pharmacies.class);

        // Pharmacies ArrayList
        List<Pharmacy> pharmaciesList = pharmacies.getPharmacies();

        if(pharmaciesList == null) {
            new AppHelper().showAlert(CitiesList.this, "Infos", "On est en train de faire la mise à jour des pharmacies en garde. Veuillez réessayer dans un instant.",
                    "infos", true, false, "", "");
            if (progressDialog != null)
                progressDialog.dismiss();
        } else {
            openPharmaciesList(pharmaciesList);
        }

    }

    /**
     * Every change to the search text, deletions included, passes the whole current text to the
     * adapter's filter. For that reason, adapter must already exist when the user first types.
     */
    private void setupSearch() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setTypeface(font);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("onTextChanged", "" + s);
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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
     * Initializes the Mobile Ads SDK and loads a banner limited to the "G" content rating through
     * the AdMob network extras; the listener callbacks are all empty.
     */
    private void setupAds() {

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = (AdView) findViewById(R.id.adView);

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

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
        setContentView(R.layout.activity_cities);

        // On API levels above Gingerbread, the thread policy is replaced with one that permits all
        // operations on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Initialize the Mobile Ads SDK.
        setupAds();

        connectionDetector = new NetworkChecker(getApplicationContext());

        // Initialization of arrayList
        cities = new ArrayList<City>();


        // Without extras, cities stays the empty list created above, so the screen shows no rows.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            cities = extras.getParcelableArrayList("cities");
            pharmacyType =  extras.getString("pharmacy_type");
        }

        // The adapter gets the list, and each city is also passed to addCity in order.
        // getCityIndex later maps a row position back to an index into cities.
        adapter = new CityListAdapter(this, cities);

        for(int position=0; position < cities.size(); position++) {
            adapter.addCity(cities.get(position));
        }

        // Adding adapter to list view
        citiesListView = (ListView)findViewById(R.id.citiesListView);
        citiesListView.setTextFilterEnabled(true);
        citiesListView.setAdapter(adapter);


        // Attach OnItemClickListener to view with position
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows the adapter reports as view type 1 ignore taps.
                if(adapter.getItemViewType(position) == 1)
                    return;

                Log.d("APP", "POSITION: ->"+adapter.getCityIndex(position));
                // Row positions and city indices can differ, so the adapter translates the
                // position before cities is read.
                int cityIndex = adapter.getCityIndex(position);
                cityName = cities.get(cityIndex).getName();
                // City schedule
                cityScheduleNight = cities.get(cityIndex).getScheduleNight();
                cityScheduleDay = cities.get(cityIndex).getScheduleDay();
                cityOndutyDate = cities.get(cityIndex).getOnduty_date();
                Log.d("APP", "CITY NAME: ->"+cityName);

                // Without a network, only an alert is shown; the city fields above are still
                // overwritten.
                if(connectionDetector.isNetworkAvailable()) {
                    progressDialog = new ProgressDialog(CitiesList.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Récupération des pharmacies...");
                    progressDialog.show();

                    // Only é, è, ï and â are folded, then the name is encoded for the query:
                    // "Béni Mellal" becomes "Beni%20Mellal".
                    String queryCityName = cityName.replace('é', 'e');
                    queryCityName = queryCityName.replace('è', 'e');
                    queryCityName = queryCityName.replace('ï', 'i');
                    queryCityName = queryCityName.replace('â', 'a');
                    queryCityName = Uri.encode(queryCityName);

                    // Getting Android Unique ID
                    String androidId = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // nextInt(8999) plus 1000 gives 1000 to 9998; for example, a draw of 4000
                    // yields 5000.
                    int generateRandom = new Random().nextInt(9999-1000) + 1000;

                    String uuidAndRandom = "&uuid="+androidId+"&random="+generateRandom;

                    // Request pharmacies list
                    String urlWithTypeAndCity = getPharmaciesUrl() + "&type=onduty&city=" + queryCityName
                            + uuidAndRandom;

                    // For Agadir the URL is the base followed by
                    // "&type=onduty&city=Agadir&uuid=<device id>&random=<n>".
                    Log.i("pharmacies url", urlWithTypeAndCity);
                    requestPharmacies(urlWithTypeAndCity);
                } else {
                    new AppHelper().showAlert(CitiesList.this,
                            "Erreur",
                            "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.",
                            "error", true, false, "", "");
                }

            }
        });

        // Set Toolbar
        setupToolbar();

        // Must follow adapter creation, because the search watcher calls adapter.getFilter() on
        // the first keystroke.
        setupSearch();

        trackScreenView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the activity.
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including home/up, is treated as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop report this activity's visibility to Google Analytics as a pair.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}

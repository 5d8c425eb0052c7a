/*
 * Shows a city's pharmacies, received through the intent extras, as a list grouped under sections,
 * lets the user filter the full list by name, and opens a map either for one tapped pharmacy or
 * for the whole list. onCreate builds a PharmacyAdapter in one of two modes, full list or on duty,
 * and mirrors every addPharmacy call into selectedPharmacies so that a tapped row's data index can
 * be looked up there. The search watcher rebuilds both the adapter and that list through
 * populateList. Opening a map goes through a location permission check, then a GPS check, then a
 * network check, in that order. Alerts raised along the way report their confirmation back through
 * onConfirm, which reads actionName to tell them apart.
 */
package com.apps.marpharma;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

public class AllPharmacies extends AppCompatActivity implements ConfirmationCallback {

	/**
	 * Full list received in the extras and never modified afterwards; each search pass starts
	 * again from it, and the map menu action sends it whole to PharmaciesMap.
	 */
	private ArrayList<Pharmacy> pharmacies;
    /**
     * Working list that the adapter is built from; in onCreate it is a full copy of pharmacies,
     * and each search keystroke clears it and refills it with the matching names.
     */
    private ArrayList<Pharmacy> displayedPharmacies;
    /**
     * Pharmacies in the exact order they were passed to adapter.addPharmacy, with a pharmacy added
     * twice when it is listed twice; selectedPosition and any index returned by toDataIndex point
     * into this list.
     */
    private ArrayList<Pharmacy> selectedPharmacies;
	private AdView adView;
	private ListView listView;
	private EditText searchBox;
	/**
	 * Trimmed length of the current search text, recomputed on every text change.
	 */
	int searchLength = 0;
    private String pharmacyType;
    private String[] casablancaDistricts;
    private String[] marrakechDistricts;
    private String[] agadirDistricts;
    private String[] meknesDistricts;
    private String cityName;
    private String cityScheduleNight = "";
    private String cityScheduleDay = "";
    /**
     * Index into selectedPharmacies of the last tapped row. It is kept across the permission
     * request so that onRequestPermissionsResult and onConfirm can still find the same pharmacy.
     */
    private int selectedPosition = 0;
    private NetworkChecker connectivityChecker;
    /**
     * Starts empty and has the cityOndutyDate extra appended in onCreate; on the on-duty screen it
     * becomes the toolbar title.
     */
    private String ondutyDate = "";
    /**
     * Names the alert whose confirmation onConfirm will receive. It stays empty until the first
     * such alert is shown, and a confirmation with an empty value matches neither branch and does
     * nothing.
     */
    private String actionName;
    PharmacyAdapter adapter;
    /**
     * True when a map request comes from a list row and false when it comes from the map menu
     * action; checkPermissionThenOpenMap and onRequestPermissionsResult both branch on it.
     */
    private boolean fromListClick = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pharmacies);

        setupAds();

        connectivityChecker = new NetworkChecker(this.getApplicationContext());

        actionName = "";

		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
            pharmacies = bundle.getParcelableArrayList("pharmacies");
            pharmacyType = bundle.getString("pharmacyType");
            cityName = bundle.getString("cityName");
            cityScheduleNight = bundle.getString("cityScheduleNight");
            cityScheduleDay = bundle.getString("cityScheduleDay");
            ondutyDate += bundle.getString("cityOndutyDate");
            Log.i("cityScheduleNight 2", cityScheduleNight);
            Log.i("cityScheduleDay 2", cityScheduleDay);
        }

		// The adapter is handed this list and the loops below read from it. It starts as a full
		// copy so that the pharmacies list stays untouched when search later clears and refills
		// this one.
		displayedPharmacies = new ArrayList<>();
		displayedPharmacies.addAll(pharmacies);

        selectedPharmacies =  new ArrayList<>();

        // Two layouts: the full list groups every pharmacy by district, while the on-duty list
        // splits pharmacies by their duty flags before grouping. The type string is compared
        // ignoring case here, but with equals in setupToolbar and onCreateOptionsMenu.
        if (pharmacyType.equalsIgnoreCase("ALL PHARMACIES"))
        {
            adapter = new PharmacyAdapter(this, displayedPharmacies, "ALL PHARMACIES");

            if (cityName.equalsIgnoreCase("Casablanca"))
            {
                casablancaDistricts = getResources().getStringArray(R.array.casablanca_districts_array);

                // For each district in the resource array's order, scans every pharmacy and adds
                // one section from the first match, followed by all the matches. Sections
                // therefore follow the array order, and pharmacies inside a section keep their
                // list order. A pharmacy whose district matches no array entry gets no row. With
                // districts [A, B] and pharmacies p1(B), p2(A), p3(B), the rows are section(p2),
                // p2, section(p1), p1, p3.
                for (int i = 0; i < casablancaDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();
                        Log.i("district", district);
                        if (casablancaDistricts[i].equalsIgnoreCase(district))
                        {
                            if (header)
                            {
                                adapter.addSection(displayedPharmacies.get(j));
                                header = false;
                            }
                            adapter.addPharmacy(displayedPharmacies.get(j));
                            selectedPharmacies.add(displayedPharmacies.get(j));
                        }
                    }
                }

            }
            else if (cityName.equalsIgnoreCase("Marrakech"))
            {
                marrakechDistricts = getResources().getStringArray(R.array.marrakech_districts_array);

                // Same district grouping as for Casablanca, driven by the Marrakech district
                // array.
                for (int i = 0; i < marrakechDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();
                        Log.i("district", district);
                        if (marrakechDistricts[i].equalsIgnoreCase(district))
                        {
                            if (header)
                            {
                                adapter.addSection(displayedPharmacies.get(j));
                                header = false;
                            }
                            adapter.addPharmacy(displayedPharmacies.get(j));
                            selectedPharmacies.add(displayedPharmacies.get(j));
                        }
                    }
                }

            }
            else {
                // Any other city gets no sections, and pharmacies are added in the order received.
                for (int i = 0; i < displayedPharmacies.size(); i++) {
                    adapter.addPharmacy(displayedPharmacies.get(i));
                    selectedPharmacies.add(displayedPharmacies.get(i));
                }
            }
        }
        else
        {
            // On-duty mode: the adapter receives the city's night and day schedule labels before
            // any row is added.
            adapter = new PharmacyAdapter(this, displayedPharmacies, "ON DUTY PHARMACIES");
            adapter.nightLabel = cityScheduleNight;
            adapter.dayLabel = cityScheduleDay;

            if (cityName.equalsIgnoreCase("Casablanca"))
            {
                casablancaDistricts = getResources().getStringArray(R.array.casablanca_districts_array);
                // A leading section, built from the first pharmacy, opens the block of pharmacies
                // whose onDutyDay is "1". This get(0) requires the list to be non-empty.
                adapter.addSection(displayedPharmacies.get(0));
                for (int i = 0; i < casablancaDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDutyDay().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (casablancaDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

                // A second top-level section, again built from the first pharmacy, opens the block
                // of pharmacies whose onDuty is "1".
                adapter.addSection(displayedPharmacies.get(0));
                // dutyIndex is the adapter position of the section just added, hence getCount() -
                // 1. Example: a leading section, 2 district sections and 5 pharmacies make 8 rows;
                // this section brings the count to 9, so dutyIndex is 8.
                adapter.dutyIndex = adapter.getCount() - 1;
                Log.i("_index", adapter.dutyIndex + "");

                // A pharmacy flagged in both onDutyDay and onDuty is added in both blocks, so it
                // appears twice in selectedPharmacies as well, which keeps that list aligned with
                // the rows.
                for (int i = 0; i < casablancaDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDuty().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (casablancaDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

            }
            else if (cityName.equalsIgnoreCase("Marrakech"))
            {
                Log.i("marrakech", "marrakech");
                marrakechDistricts = getResources().getStringArray(R.array.marrakech_districts_array);
                // Same two-block layout as for Casablanca, using the Marrakech district array.
                adapter.addSection(displayedPharmacies.get(0));
                for (int i = 0; i < marrakechDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDutyDay().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (marrakechDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

                adapter.addSection(displayedPharmacies.get(0));
                adapter.dutyIndex = adapter.getCount() - 1;
                Log.i("_index", adapter.dutyIndex + "");

                for (int i = 0; i < marrakechDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDuty().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (marrakechDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

            }
            else if (cityName.equalsIgnoreCase("Meknès"))
            {
                Log.i("Meknès", "Meknès");
                meknesDistricts = getResources().getStringArray(R.array.meknes_districts_array);
                // Meknès gets a single block: one leading section, then only pharmacies whose
                // onDuty is "1", grouped by district. onDutyDay is not read here and dutyIndex is
                // not set.
                adapter.addSection(displayedPharmacies.get(0));
                for (int i = 0; i < meknesDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDuty().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (meknesDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

            }
            else if (cityName.equalsIgnoreCase("Agadir"))
            {
                Log.i("Agadir", "Agadir");
                // Same single-block layout as for Meknès, using the Agadir district array.
                agadirDistricts = getResources().getStringArray(R.array.agadir_districts_array);
                adapter.addSection(displayedPharmacies.get(0));
                for (int i = 0; i < agadirDistricts.length; i++)
                {
                    boolean header = true;
                    for (int j = 0; j < displayedPharmacies.size(); j++)
                    {
                        String district = displayedPharmacies.get(j).getDistrict();

                        if (displayedPharmacies.get(j).getOnDuty().equalsIgnoreCase("1"))
                        {
                            Log.i("district", district);
                            if (agadirDistricts[i].equalsIgnoreCase(district))
                            {
                                if (header)
                                {
                                    adapter.addSection(displayedPharmacies.get(j));
                                    header = false;
                                }
                                adapter.addPharmacy(displayedPharmacies.get(j));
                                selectedPharmacies.add(displayedPharmacies.get(j));
                            }
                        }
                    }
                }

            } else {
                // Other cities are grouped by onDutyDay rather than by district. index runs 1 and
                // then 0, so pharmacies with "1" come before those with "0", and each group opens
                // with a section built from its first member. Any other onDutyDay value gets no
                // row. For p1="0", p2="1", p3="1" the rows are section(p2), p2, p3, section(p1),
                // p1.
                for (int index = 1; index > -1; index--) {
                    boolean header = true;
                    for (int i = 0; i < displayedPharmacies.size(); i++) {
                        String onDutyDay = displayedPharmacies.get(i).getOnDutyDay();
                        Log.i("onDutyDay", onDutyDay);
                        String value = String.valueOf(index);
                        Log.i("value", value);
                        if (onDutyDay.equalsIgnoreCase(value)) {
                            if (header) {
                                adapter.addSection(displayedPharmacies.get(i));
                                header = false;
                            }
                            adapter.addPharmacy(displayedPharmacies.get(i));
                            selectedPharmacies.add(displayedPharmacies.get(i));
                        }
                    }
                }
            }
        }

        listView = (ListView) findViewById(R.id.allPharmaciesListView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view type is 1 do nothing when tapped. Any other row is converted by
                // toDataIndex into an index into selectedPharmacies.
                if (adapter.getItemViewType(position) == 1) {
                    //do nothing
                } else {
                    Log.d("APP", "POSITION: ->" + adapter.toDataIndex(position));
                    selectedPosition = adapter.toDataIndex(position);
                    // Set before the permission check because, when permission has to be
                    // requested, the answer arrives later in onRequestPermissionsResult, which
                    // reads this flag.
                    fromListClick = true;
                    checkPermissionThenOpenMap();
                }
            }
        });

        setupToolbar();

		setupSearch();

        checkPlayServicesAndWarn();

        trackScreenView();
	}

    /**
     * Opens the map for a whole list; it only forwards to requestLocationThenShow, which repeats
     * the permission check already done in checkPermissionThenOpenMap.
     */
    private void showPharmacies(List<Pharmacy> pharmacies)
    {
        requestLocationThenShow(pharmacies);
    }

    private void requestLocationThenShow(List<Pharmacy> pharmacies) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when neither coarse nor fine location is granted, so either
            // one alone lets the map open. The answer returns to onRequestPermissionsResult with
            // request code 1. Below API 23, location permissions are granted at install and the
            // map opens directly.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                openPharmaciesMap(pharmacies);
            }
        }

        else
        {
            openPharmaciesMap(pharmacies);
        }
    }

    private void setupSearch()
    {
        Typeface faceFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");

        searchBox = (EditText) findViewById(R.id.searchEditText);

        // On the on-duty screen the search box is hidden, so filtering only happens on the full
        // list.
        if (pharmacyType.equalsIgnoreCase("ON DUTY PHARMACIES"))
            searchBox.setVisibility(View.GONE);

        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);

        searchBox.setTypeface(faceFont);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change rebuilds the result from the full pharmacies list, so deleting
                // characters widens the result again. Both the name and the query are lower-cased
                // before contains, so typing "atl" keeps "Pharmacie Atlas".
                searchLength = searchBox.getText().toString().trim().length();

                displayedPharmacies.clear();

                for (int i = 0; i < pharmacies.size(); i++) {
                    Pharmacy currentPharmacy = pharmacies.get(i);
                    // The length test and the match both use the trimmed text, so the query
                    // "atlas " keeps a 5-character name that "atlas" matches.
                    if (searchLength <= currentPharmacy.getName().length()) {
                        Log.i("_searchTextLength", "test");
                        if (currentPharmacy.getName().toLowerCase().contains(searchBox.getText().toString().toLowerCase().trim())) {
                            Log.i("_pharmaciesList.get(i)", pharmacies.get(i).getName());
                            displayedPharmacies.add(pharmacies.get(i));
                        }
                    }
                }
                // populateList builds a new adapter over the filtered list and refills
                // selectedPharmacies in row order, so tapped rows still resolve to the right
                // pharmacy after filtering.
                populateList(displayedPharmacies);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkPlayServicesAndWarn()
    {
        // The Play Services check only runs when playServicesAlertWasShown returns false, so the
        // alert can appear at most once.
        if (!playServicesAlertWasShown())
        {
            // This alert is informational only; unlike the GPS alert, no confirmationCallback is
            // assigned to it.
            if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) != ConnectionResult.SUCCESS)
            {
                AppHelper appHelper = new AppHelper();
                appHelper.showAlert(this, "Infos", "Cette application nécessite l'installation de Google Play " +
                        "Services sur votre appareil pour pouvoir profiter de la fonctionnalité de l'affichage de la carte et de l'itinéraire.",
                        "infos", true, false, "", "");
            }
        }
    }

    // Returns false only on the first call, and records that the alert has been shown.
    private boolean playServicesAlertWasShown() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // A missing key reads as true, so the first call takes the branch below and stores false.
        boolean alertNotYetShown = sharedPreferences.getBoolean("GooglePlayServiceAvailabilityAlertWasShow", true);

        if (alertNotYetShown)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("GooglePlayServiceAvailabilityAlertWasShow", false);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
            return false;
        }
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (toolbar != null) {
            // Only direct children of the toolbar are checked, and each TextView among them gets
            // the Oswald font; nested views keep their own typeface.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view != null && view instanceof TextView)
                    ((TextView)view).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf"));
            }
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The title is the French label for the full list, or else the on-duty date built in
        // onCreate.
        if (pharmacyType.equals("ALL PHARMACIES"))
            getSupportActionBar().setTitle("Toutes les pharmacies");
        else
            getSupportActionBar().setTitle(ondutyDate);
    }

    public void populateList(ArrayList<Pharmacy> displayedPharmacies)
    {

        // A fresh adapter in full-list mode replaces the previous one, so dutyIndex and the day
        // and night labels are not carried over; search is only visible on the full-list screen.
        adapter = new PharmacyAdapter(this, displayedPharmacies, "ALL PHARMACIES");

        listView.setAdapter(adapter);

        // Refilled in the adapter's order, as in onCreate, so a tapped row's toDataIndex finds its
        // pharmacy in the filtered list.
        selectedPharmacies.clear();

        // Same district grouping as the full-list mode in onCreate, applied to the filtered list;
        // when nothing matches, no rows are added.
        if (cityName.equalsIgnoreCase("Casablanca"))
        {
            casablancaDistricts = getResources().getStringArray(R.array.casablanca_districts_array);

            for (int i = 0; i < casablancaDistricts.length; i++)
            {
                boolean header = true;
                for (int j = 0; j < displayedPharmacies.size(); j++)
                {
                    String district = displayedPharmacies.get(j).getDistrict();
                    Log.i("district", district);
                    if (casablancaDistricts[i].equalsIgnoreCase(district))
                    {
                        if (header)
                        {
                            adapter.addSection(displayedPharmacies.get(j));
                            header = false;
                        }
                        adapter.addPharmacy(displayedPharmacies.get(j));
                        selectedPharmacies.add(displayedPharmacies.get(j));
                    }
                }
            }

        }
         else if (cityName.equalsIgnoreCase("Marrakech"))
        {
            marrakechDistricts = getResources().getStringArray(R.array.marrakech_districts_array);

            for (int i = 0; i < marrakechDistricts.length; i++)
            {
                boolean header = true;
                for (int j = 0; j < displayedPharmacies.size(); j++)
                {
                    String district = displayedPharmacies.get(j).getDistrict();
                    Log.i("district", district);
                    if (marrakechDistricts[i].equalsIgnoreCase(district))
                    {
                        if (header)
                        {
                            adapter.addSection(displayedPharmacies.get(j));
                            header = false;
                        }
                        adapter.addPharmacy(displayedPharmacies.get(j));
                        selectedPharmacies.add(displayedPharmacies.get(j));
                    }
                }
            }

        }
        else {
            // Other cities: matches are added in list order with no sections.
            for (int i = 0; i < displayedPharmacies.size(); i++) {
                adapter.addPharmacy(displayedPharmacies.get(i));
                selectedPharmacies.add(displayedPharmacies.get(i));
            }
        }
        // Rows were added after setAdapter, so the list view must be told that the data changed.
        adapter.notifyDataSetChanged();

    }

    private void setupAds()
    {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Bundle extras = new Bundle();
        // Asks the ad network for ads rated G only.
        extras.putString("max_ad_content_rating", "G");

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        adView.loadAd(adRequest);

        // All of the listener's callbacks are empty, so ad loading, failure, opening and closing
        // change nothing on this screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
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
	public boolean onCreateOptionsMenu(Menu menu) {

        // The actions menu is inflated only when the type is not exactly "ALL PHARMACIES"; the
        // comparison here is case-sensitive, unlike the one in onCreate.
        if (!pharmacyType.equals("ALL PHARMACIES"))
            getMenuInflater().inflate(R.menu.actions, menu);

		return true; // true if this menu should be displayed
        }

    private void trackScreenView() {
        // Uses the tracker cached by App.getTracker, and reports this screen under the name "Home
        // screen".
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName("Home screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionMap: {

                // Cleared so that checkPermissionThenOpenMap opens the map of all pharmacies, not
                // the last tapped one.
                fromListClick = false;
                checkPermissionThenOpenMap();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a map request: a tapped row goes through checkGpsBeforeOpening with selectedPosition,
     * and anything else opens the map of the whole pharmacies list, not the filtered one. When
     * permission must be requested first, nothing opens now, and onRequestPermissionsResult
     * resumes the same choice.
     */
    private void checkPermissionThenOpenMap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permissions, 1);
            } else {
                if (fromListClick) {
                    checkGpsBeforeOpening(selectedPosition);
                } else {
                    showPharmacies(pharmacies);
                }
            }
        }
        else
        {
            if (fromListClick) {
                checkGpsBeforeOpening(selectedPosition);
            } else {
                showPharmacies(pharmacies);
            }
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // Only grantResults[0] is checked, which is the entry for coarse location because that
            // permission was requested first; if it is denied, nothing opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // fromListClick picks the same branch that checkPermissionThenOpenMap would have
                // taken before permission was requested.
                if (fromListClick) {
                    checkGpsBeforeOpening(selectedPosition);
                } else {
                    showPharmacies(pharmacies);
                }
            }
        }
    }

    private void checkGpsBeforeOpening(int position) {
        // GPS is checked before the network. When GPS is off, the map is not opened at all, and
        // confirming the alert only leads to the location settings.
        if (!(((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER))) {

            // actionName tells onConfirm which alert was confirmed, so it must be set
            // before showAlert.
            actionName = "GPS ACTIVATION";
            Log.i("102", actionName);

            AppHelper appHelper = new AppHelper();
            appHelper.confirmationCallback = this;
            appHelper.showAlert(this, "Infos", "Veuillez activer le service de localisation sur votre" +
                    " appareil (GPS) pour avoir plus de précision.", "infos", false, true, "Activer", "Ne pas activer");

        } else if (connectivityChecker.isNetworkAvailable()) {
            // Only this branch reaches the map for the tapped pharmacy.
            openPharmacyMap(position);
        } else {
            // This error alert has no confirmationCallback, and actionName keeps its last value.
            AppHelper appHelper = new AppHelper();
            appHelper.showAlert(this, "Erreur", "Impossible d'accéder au service. " +
                    "Veuillez vérifier votre connexion Internet.", "error", true, false, "", "");
        }
    }

    private void openPharmacyMap(int selectedIndex) {
        // selectedIndex is an index into selectedPharmacies, the list filled in adapter row order.
        Pharmacy currentPharmacy = selectedPharmacies.get(selectedIndex);

        // An empty coordinate string means the pharmacy cannot be placed on a map. actionName is
        // set before the alert, so a confirmation makes onConfirm open AddPharmacy with this
        // pharmacy's data.
        if (currentPharmacy.getCoordinates().equals("")) {

            actionName = "MODIFY PHARMACY";
            Log.i("102", actionName);
            AppHelper appHelper = new AppHelper();
            appHelper.confirmationCallback = this;
            appHelper.showAlert(this, "Infos", "Cette pharmacie n'a pas de données GPS pour pouvoir " +
                    "la localiser. Si vous connaissez cette pharmacie vous pouvez nous contacter par " +
                    "email: contact@app.example.", "infos", true, false, "", "");
        }
        else {
            Intent intent = new Intent();

            intent.setClass(this, PharmacyMap.class);

            intent.putExtra("name", currentPharmacy.getName());
            intent.putExtra("address", currentPharmacy.getAddress());
            intent.putExtra("city", currentPharmacy.getCity());
            intent.putExtra("telephone", currentPharmacy.getTelephone());
            // Spaces are removed before the coordinates are passed on; for example, "33.5, -7.6"
            // becomes "33.5,-7.6".
            intent.putExtra("coordinates", currentPharmacy.getCoordinates().replace(" ", ""));

            startActivity(intent);
            Log.i("name", currentPharmacy.getName());
            // The transition override follows startActivity, so it applies to this launch.
            AllPharmacies.this.overridePendingTransition(R.anim.right_in, R.anim.stable);
        }
    }

    private void openPharmaciesMap(List<Pharmacy> pharmacies) {
        // Same GPS-then-network order as in checkGpsBeforeOpening, but the whole list is sent to
        // PharmaciesMap instead of one pharmacy's fields.
        if (!(((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            Log.i("checkGPSAvailability", "not available");
            // As in checkGpsBeforeOpening, so that onConfirm opens the location settings.
            actionName = "GPS ACTIVATION";
            AppHelper appHelper = new AppHelper();
            appHelper.confirmationCallback = AllPharmacies.this;
            appHelper.showAlert(AllPharmacies.this, "Infos", "Veuillez activer le service de localisation sur votre" +
                    " appareil (GPS) pour avoir plus de précision.", "infos", false, true, "Activer", "Ne pas activer");
        }
        else {
            Log.i("checkGPSAvailability", "available");
            if (connectivityChecker.isNetworkAvailable()) {

            Intent intent = new Intent();

            intent.setClass(AllPharmacies.this, PharmaciesMap.class);

            Bundle bundle = new Bundle();
            // The cast requires an ArrayList; every caller here passes the pharmacies field, which
            // is one.
            bundle.putParcelableArrayList("pharmacies", (ArrayList<? extends Parcelable>) pharmacies);
            intent.putExtras(bundle);
            startActivity(intent);
            AllPharmacies.this.overridePendingTransition(R.anim.right_in, R.anim.stable);

            }
            else {
                AppHelper appHelper = new AppHelper();
                appHelper.showAlert(AllPharmacies.this, "Erreur", "Impossible d'accéder au service. " +
                        "Veuillez vérifier votre connexion Internet.", "error", true, false, "", "");
            }
        }
    }

    @Override
	public void onPause() {
		super.onPause();
		// The ad view follows the activity lifecycle: it is paused, resumed and destroyed together
		// with it.
		adView.pause();
	}

    @Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
	}

    @Override
    public void onConfirm() {
        Log.i("102", "_actionName : " + actionName);
        // Compared to the exact string set in openPharmacyMap, checkGpsBeforeOpening or
        // openPharmaciesMap.
        if (actionName.equals("MODIFY PHARMACY")) {
            // selectedPosition indexes selectedPharmacies, as in openPharmacyMap.
            Pharmacy currentPharmacy = selectedPharmacies.get(selectedPosition);

            Intent intent = new Intent();
            intent.setClass(AllPharmacies.this, AddPharmacy.class);

            // The type extra carries the same "MODIFY PHARMACY" string. The coordinates are passed
            // exactly as stored, unlike the space-stripped copy sent to PharmacyMap.
            intent.putExtra("type", "MODIFY PHARMACY");
            intent.putExtra("name", currentPharmacy.getName());
            intent.putExtra("address", currentPharmacy.getAddress());
            intent.putExtra("city", currentPharmacy.getCity());
            intent.putExtra("telephone", currentPharmacy.getTelephone());
            intent.putExtra("coordinates", currentPharmacy.getCoordinates());

            AllPharmacies.this.startActivity(intent);
            AllPharmacies.this.overridePendingTransition(R.anim.right_in, R.anim.stable);
        }

        else if (actionName.equals("GPS ACTIVATION")) {
            // Opens the system location settings. Nothing retries the map when the user comes
            // back, so the row or the menu action must be tapped again.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onBackPressed()
    {
        // The toolbar's navigation button also routes here, and the exit animation is overridden
        // right after the back handling starts.
        super.onBackPressed();
        // TRANSITION ANIMATION
        AllPharmacies.this.overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics activity tracking is started here and stopped in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}

/*
 * Shows a searchable, paged list of drugs read from a JSON array saved in shared preferences under
 * "drugs", and opens DrugDetails for a tapped drug. allDrugs holds every parsed drug, and
 * displayedDrugs holds what the list shows. At start that is the first 50; loadMoreDrugs then
 * appends pages of 50 as the user scrolls near the end. Typing two or more characters switches
 * displayedDrugs to the drugs whose name starts with the text. The searching flag turns paging off
 * until the text drops below two characters.
 */
package com.apps.marpharma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.marpharma.models.Drug;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AllDrugs extends AppCompatActivity {
    /**
     * Every drug loaded in onCreate, in stored order; paging and search both read from it.
     */
    private ArrayList<Drug> allDrugs;
    /**
     * Drugs the list shows. While no search is active it is a prefix of allDrugs, which
     * loadMoreDrugs depends on.
     */
    private ArrayList<Drug> displayedDrugs;
    private ListView drugListView;
    private DrugAdapter drugAdapter;
    private AdView adView;
    private EditText searchEditText;
    /**
     * Trimmed length of the search text, updated on each text change.
     */
    int searchLength = 0;
    /**
     * True while a search filter is active. The scroll listener skips paging while it is set,
     * because the shown list is then not a prefix of allDrugs.
     */
    private boolean searching;

    private void setupToolbar () {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View v = toolbar.getChildAt(i);
                if (v != null) {
                    if (v instanceof TextView) {
                        final TextView t = (TextView) v;
                        t.setTypeface(tf);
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Liste des médicaments");
    }

    /**
     * Filters on every change of the search text. With at least two non-space characters, it keeps
     * each drug whose name (the designation up to its first comma) begins with the text, ignoring
     * case; names shorter than the text are skipped. So "ab" matches "AB 500, comprimé" but not
     * "A, sirop". With fewer characters it restores the first 50 drugs. In both cases showDrugs
     * rebuilds the list.
     */
    private void setupSearch () {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setInputType(InputType.TYPE_MASK_VARIATION);
        searchEditText.setTypeface(tf);
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                searchLength = searchEditText.getText().toString().trim().length();
                // Clearing the shared list first lets both branches rebuild it from scratch.
                displayedDrugs.clear();

                if (searchLength > 1) {
                    searching = true;
                    // Keep drugs whose name (text before the first comma) starts with the search text
                    for (int i = 0; i < allDrugs.size(); i++) {
                        String designation = allDrugs.get(i).getDesignation();
                        String[] designationParts = designation.split(",");
                        String drugName = designationParts[0];
                        if (searchLength <= drugName.length()) {
                            Log.i("_searchTextLength", "test");
                            // Takes exactly as many name characters as the trimmed search text
                            // has, which turns the comparison into a prefix test.
                            String namePrefix = (String)designationParts[0].subSequence(0, searchLength);
                            Log.i("designation", drugName + " " + count);
                            if (namePrefix.toLowerCase().equalsIgnoreCase(searchEditText.getText().toString().toLowerCase().trim())
                            ) {
                                Log.i("_pharmaciesList.get(i)", allDrugs.get(i).getDesignation());
                                displayedDrugs.add(allDrugs.get(i));
                            }
                        }
                    }
                }
                else {
                    searching = false;
                    for(int i = 0; i< 50 && i < allDrugs.size(); i++){
                        displayedDrugs.add(allDrugs.get(i));
                    }
                }
                showDrugs(displayedDrugs);
            }
        });
    }

    /**
     * Builds a new DrugAdapter over the given list and attaches it to the list view. It then
     * passes each drug to addDrug and refreshes. Within this class it is called only with
     * displayedDrugs.
     */
    public void showDrugs(ArrayList<Drug> drugs){
        drugAdapter = new DrugAdapter(this, drugs);
        drugListView.setAdapter(drugAdapter);
        for (int i = 0; i < drugs.size(); i++) {
            drugAdapter.addDrug(drugs.get(i));
        }
        drugAdapter.notifyDataSetChanged();
    }

    // Appends the next page of up to 50 drugs to the displayed list
    private void loadMoreDrugs(){
        // The next page starts at the current displayed size, which is correct only while
        // displayedDrugs is a prefix of allDrugs. With 50 shown of 120, a call adds indices 50 to
        // 99; the next adds 100 to 119, and later calls add nothing.
        int startingIndex = displayedDrugs.size();
        for(int i = 0; i<50; i++){
            int index = startingIndex + i;
            if(index < allDrugs.size()) {
                displayedDrugs.add(allDrugs.get(index));
                drugAdapter.addDrug(allDrugs.get(index));
                Log.i("101", "size " + displayedDrugs.size());
            }
        }
        drugAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one screen-view hit named "Home screen" each time the activity is created.
     */
    private void setupAnalytics () {
        App application = (App) getApplication();
        Tracker t = application.getTracker(
                App.TrackerId.APP_TRACKER);
        t.setScreenName("Home screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Initializes Mobile Ads with the app ID, requests only ads rated "G" through the AdMob
     * network extras, and loads the banner; the listener's callbacks do nothing.
     */
    private void setupAds () {

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(0, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_drugs);
        searching = false;
        setupAds();

        allDrugs = new ArrayList<>();
        // Reads the cached drug list; a missing key gives an empty string and therefore an empty
        // list.
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("drugs", "");
        if(!json.equalsIgnoreCase("")){
            // If parsing fails partway, drugs added before the bad entry are kept and the rest are
            // dropped.
            try {
                JSONArray jsonArray = new JSONArray(json);
                for(int i = 0; i < jsonArray.length(); i++){
                    Drug drug = new Drug();
                    drug.setDesignation(jsonArray.getJSONObject(i).getString("designation"));
                    drug.setPpc(jsonArray.getJSONObject(i).getString("ppc"));
                    drug.setPpv(jsonArray.getJSONObject(i).getString("ppv"));
                    drug.setLaboratory(jsonArray.getJSONObject(i).getString("laboratory"));
                    allDrugs.add(drug);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // First page: up to 50 drugs, or fewer when the cache holds fewer.
        displayedDrugs = new ArrayList<>();
        for(int i = 0; i< 50 && i < allDrugs.size(); i++){
            displayedDrugs.add(allDrugs.get(i));
        }
        // The adapter receives displayedDrugs and then each drug through addDrug, the same way
        // showDrugs builds it.
        drugAdapter = new DrugAdapter(this, displayedDrugs);
        for (int i = 0; i < displayedDrugs.size(); i++) {
            drugAdapter.addDrug(displayedDrugs.get(i));
        }
        drugListView = (ListView) findViewById(R.id.allDrugsListView);
        drugListView.setAdapter(drugAdapter);
        drugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the list's current adapter, which a search replaces.
                Drug drug = (Drug) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(AllDrugs.this, DrugDetails.class);
                intent.putExtra("drugDesignation", drug.getDesignation());
                intent.putExtra("drugPpc", drug.getPpc());
                intent.putExtra("drugPpv", drug.getPpv());
                intent.putExtra("drugLaboratory", drug.getLaboratory());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.stable);
            }
        });
        // Infinite scrolling: outside a search, the next page loads when the last visible row is
        // exactly third from the end of displayedDrugs. With 50 rows that is position 47; after
        // the load the size is 100, and the trigger moves to 97.
        drugListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!searching) {
                    Log.i("101", "Not searching");
                    Log.i("101", "Last " + drugListView.getLastVisiblePosition() + "size " + displayedDrugs.size());
                    if (drugListView.getLastVisiblePosition() == displayedDrugs.size() - 3){
                        Log.i("101", "addMoreItems");
                        loadMoreDrugs();
                    }
                }
                else{
                    Log.i("101", "Searching");
                }
            }
        });

        // Runs after the list and its adapter exist, because search writes displayedDrugs and
        // calls showDrugs.
        setupToolbar();
        setupSearch();
        setupAnalytics();
    }

    /**
     * The banner is destroyed, paused and resumed along with the activity.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    public void onPause () {
        super.onPause();
        adView.pause();
    }


    @Override
    public void onResume () {
        super.onResume();
        adView.resume();
    }

    /**
     * Reports activity start to Google Analytics; onStop reports the matching stop.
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

/*
 * Shows one drug's designation, package, PPC and PPV prices and laboratory, read from the
 * launching intent's extras, under a toolbar and above a banner ad. onCreate binds the text views
 * in setupFonts before showDetails writes into them, so that order must hold. It also records a
 * "Drug details" screen view and reports activity start and stop to analytics.
 */
package com.apps.marpharma;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DrugDetails extends AppCompatActivity {
    private AdView adView;

    /**
     * These fields start empty and are overwritten from the extras in onCreate; a key missing from
     * the bundle gives null.
     */
    private String drugDesignation = "";
    private String drugPackage = "";
    private String drugPpc = "";
    private String drugPpv = "";
    private String drugLaboratory = "";
    /**
     * Set in setupFonts and null until it runs, so showDetails must be called after it.
     */
    private TextView designationView = null;
    private TextView packageView = null;
    private TextView ppcView = null;
    private TextView ppvView = null;
    private TextView laboratoryView = null;
    private TextView indicationView = null;
    private TextView sideEffectView = null;
    private TextView warningView = null;

    private TextView storageView = null;
    private TextView dosageView = null;

    /**
     * Plays the left_out exit animation after the default back handling; the toolbar up arrow and
     * every options item route here.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.left_out);
    }

    /**
     * Binds the five detail views to their fields and gives each the Oswald font from assets.
     */
    private void setupFonts() {

        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald.otf");
        designationView = (TextView) findViewById(R.id.designationTextView);
        packageView = (TextView) findViewById(R.id.packageTextView);
        ppcView = (TextView) findViewById(R.id.ppcTextView);
        ppvView = (TextView) findViewById(R.id.ppvTextView);
        laboratoryView = (TextView) findViewById(R.id.laboratoryTextView);
        for (TextView view : new TextView[] {designationView, packageView, ppcView, ppvView, laboratoryView}) {
            view.setTypeface(typeFace);
        }
    }

    /**
     * Prices are wrapped with a label and the dirham unit, e.g. drugPpc "35.50" gives "PPC : 35.50
     * DH"; a null value prints as "null" in the three labelled lines.
     */
    private void showDetails() {
        designationView.setText(drugDesignation);
        packageView.setText(drugPackage);
        ppcView.setText("PPC : " + drugPpc + " DH");
        ppvView.setText("PPV : " + drugPpv + " DH");
        laboratoryView.setText("Laboratoire : " + drugLaboratory);
    }

    /**
     * Installs the layout toolbar as the action bar, applies the Oswald font to its TextView
     * children, routes the up arrow to onBackPressed and sets the title.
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Détails médicament");
    }

    private void trackDrugScreen() {
        // Get tracker.
        Tracker t = ((App) this.getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        t.setScreenName("Drug details");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Initialises Mobile Ads, then loads a banner whose request carries a "G" maximum content
     * rating in the AdMob network extras. The listener is attached after loadAd, and each of its
     * callbacks is empty.
     */
    private void setupAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);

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

    /**
     * setupAds and setupFonts need the layout set just before. Extras are read before showDetails,
     * so the views show the passed values, or empty strings when there are no extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details);
        setupAds();
        setupFonts();
        Bundle b = getIntent().getExtras();

        if (b != null) {

            drugDesignation = b.getString("drugDesignation");
            drugPackage = b.getString("drugPackage");
            drugPpc = b.getString("drugPpc");
            drugPpv = b.getString("drugPpv");
            drugLaboratory = b.getString("drugLaboratory");
        }
        showDetails();
        setupToolbar();
        trackDrugScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * The ad is paused, resumed and destroyed after the matching super call.
     */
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
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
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

/*
 * Collects a pharmacy's name, address, phone, email, city and map coordinates in a form, sends
 * them by email through EmailSendTask, and reports the outcome in a dialog. onCreate reads the
 * launching intent's extras (a "cities" list and a "type" string), binds and styles the views,
 * prefills them, then wires the toolbar, send button, location picker and city picker. The
 * location picker asks for location permission when needed and opens PharmacyLocation, whose
 * result returns to onActivityResult under request code 1 and is written into the location field.
 * The send button checks connectivity, then validateForm, then hands the field texts to the task,
 * which answers through onSuccess or onFailure.
 */
package com.apps.marpharma;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.marpharma.models.City;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AddPharmacy extends AppCompatActivity implements EmailCallback {

    private AdView adView;
    private String [] cityNames;
    /**
     * Cities offered by the city picker, taken from the intent's "cities" extra in onCreate; null
     * when the activity starts without extras.
     */
    private ArrayList<City> cities;
    /**
     * Extras of the launching intent; in modify mode fillFields reads the pharmacy's current name,
     * address, telephone, city and coordinates from it.
     */
    Bundle intentExtras;
    private EditText nameEditText;
    private EditText addressEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private TextView cityTextView;
    private TextView locationTextView;

    private String defaultCity = "Agadir";
    private NetworkChecker networkChecker;

    /**
     * Mode string from the "type" extra: "MODIFY PHARMACY" selects edit mode in fillFields and
     * setupToolbar, and any other value selects add mode.
     */
    private String type;
    

    /**
     * Maps the four AdRequest error codes to short labels for the ad-failure log; any other code
     * yields an empty string.
     */
    private String getErrorMessage (int errorCode){
        String errorMessage = "";
        switch (errorCode){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
            break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
            break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
            break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
            break;
        }
        return errorMessage;
    }

    /**
     * Starts type as an empty string, so the mode checks fall to add mode when onCreate finds no
     * extras.
     */
    public AddPharmacy () {
        type = "";
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing one error dialog.
     * The three required fields must be non-empty, then the email must pass
     * AppHelper.isValidEmail, then the phone AppHelper.isValidPhone. A form with an empty name and
     * a bad email therefore reports only the missing fields. Returns true only when all checks
     * pass.
     */
    private boolean validateForm (String _name, String _address, String _city, String _telephone, String _email) {
        AppHelper appHelper = new AppHelper();
        String errorDialogTitle = "Erreur";
        String alertMessage;

        // Texts are compared untrimmed, so a field holding only spaces counts as filled here.
        if ( _name.equals("") | _address.equals("") | _city.equals("") ){
            alertMessage = "Veuillez svp remplir au moins les champs obligatoires (Nom, adresse et ville).";
            appHelper.showAlert(AddPharmacy.this, errorDialogTitle, alertMessage, "error", true, false, "", "");
            return false;
        }
        else if (!AppHelper.isValidEmail(_email)){
            alertMessage = "Veuillez svp saisir un email valide.";
            appHelper.showAlert(AddPharmacy.this, errorDialogTitle, alertMessage, "error", true, false, "", "");
            return false;
        }
        else if (!AppHelper.isValidPhone(_telephone)){
            alertMessage = "Veuillez svp saisir un numéro de téléphone valide.";
            appHelper.showAlert(AddPharmacy.this, errorDialogTitle, alertMessage, "error", true, false, "", "");
            return false;
        }

        return true;
    }


    /**
     * Sets the toolbar as the action bar, gives its text children the Oswald font, makes the
     * navigation icon act like Back, and titles the screen by mode.
     */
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
        // True for every type except "MODIFY PHARMACY", so only that value gives the modify title.
        if (type.equals("ADD PHARMACY") || !type.equals("MODIFY PHARMACY")) {
            getSupportActionBar().setTitle("Nouvelle pharmacie");
        }
        else{
            getSupportActionBar().setTitle("Modifier pharmacie");
        }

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
     * Loads a banner ad and logs either success or the error label from getErrorMessage. It then
     * hides the banner on screens with density 1.0, the 160 dpi baseline; an ad is still requested
     * in that case.
     */
    private void setupAds () {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("101", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("101", "Failed to load add : " + getErrorMessage(errorCode));
            }

        });
        adView.loadAd(adRequest);

        double density = getResources().getDisplayMetrics().density;
        if (density == 1.0){
            adView.setVisibility(View.GONE);
        }

    }


    /**
     * Looks up the six form views into fields; this must run before applyTypeface, fillFields and
     * the pickers, which all use them.
     */
    private void bindViews () {
        nameEditText = (EditText) findViewById(R.id.pharmacyNameEditText);
        addressEditText = (EditText) findViewById(R.id.pharmacyAddressEditText);
        phoneEditText = (EditText) findViewById(R.id.pharmacyTelNumberEditText);
        emailEditText = (EditText) findViewById(R.id.pharmacyEmailEditText);
        cityTextView = (TextView) findViewById(R.id.cityTextView);
        locationTextView = (TextView)findViewById(R.id.pharmacyLocationTextView);

        nameEditText.setInputType(InputType.TYPE_MASK_VARIATION);
        addressEditText.setInputType(InputType.TYPE_MASK_VARIATION);
        phoneEditText.setInputType(InputType.TYPE_MASK_VARIATION);
        emailEditText.setInputType(InputType.TYPE_MASK_VARIATION);
    }

    /**
     * Prefills the form by mode. Add mode clears every field. Modify mode copies values from
     * intentExtras and removes spaces from the telephone, so "05 28 12 34 56" becomes
     * "0528123456". It leaves the email empty and disables the city field, so the city picker
     * cannot change it.
     */
    private void fillFields () {
        if (type.equals("ADD PHARMACY") || !type.equals("MODIFY PHARMACY")) {
            nameEditText.setText("");
            addressEditText.setText("");
            phoneEditText.setText("");
            emailEditText.setText("");
            cityTextView.setText("");
            locationTextView.setText("");
        }
        else{
            nameEditText.setText(intentExtras.getString("name"));
            addressEditText.setText(intentExtras.getString("address"));
            phoneEditText.setText(intentExtras.getString("telephone").replace(" ", ""));
            emailEditText.setText("");
            cityTextView.setText(intentExtras.getString("city"));
            cityTextView.setEnabled(false);
            locationTextView.setText(intentExtras.getString("coordinates"));

        }
    }

    /**
     * Applies the Oswald font from assets to all six form views.
     */
    private void applyTypeface(){
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");
        nameEditText.setTypeface(tf);
        addressEditText.setTypeface(tf);
        phoneEditText.setTypeface(tf);
        emailEditText.setTypeface(tf);
        cityTextView.setTypeface(tf);
        locationTextView.setTypeface(tf);

    }


    /**
     * A click shows the field's pressed background and starts requestLocation; onActivityResult or
     * onResume later restores the normal background.
     */
    private void setupLocationPicker() {
        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationTextView.setBackgroundResource(R.drawable.edit_text_background_pressed);
                requestLocation();
            }
        });
    }

    /**
     * On API 23 and later, runtime permission is requested only when neither coarse nor fine
     * location is granted; holding either one goes straight to PharmacyLocation. Request code 1 is
     * matched by onRequestPermissionsResult for the permission and by onActivityResult for the
     * picked position.
     */
    private void requestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                // Returns so the picker opens only from onRequestPermissionsResult, after the user
                // answers the permission dialog.
                return;
            }
        }
        Intent i = new Intent();
        i.setClass(AddPharmacy.this, PharmacyLocation.class);
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.right_in, R.anim.stable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, the coarse-location permission, is checked; a denied or
                // cancelled request with empty results opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setClass(AddPharmacy.this, PharmacyLocation.class);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.right_in, R.anim.stable);
                }
            }
        }
    }

    /**
     * Clicking the city field opens a dialog that lists the intent's cities through CityAdapter.
     * Choosing a row writes that city's name into the field, restores the field's normal
     * background and closes the dialog.
     */
    private void setupCityPicker(){
        cityTextView = (TextView) findViewById(R.id.cityTextView);
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                cityTextView.setBackgroundResource(R.drawable.edit_text_background_pressed);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPharmacy.this);
                FrameLayout frameView = new FrameLayout(AddPharmacy.this);
                builder.setView(frameView);

                final AlertDialog alertDialog = builder.create();
                // Touching outside does not close the dialog, so it ends by choosing a city or by
                // Back.
                alertDialog.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = alertDialog.getLayoutInflater();
                // Inflating with frameView as root attaches the layout to the dialog's view and
                // returns that root, so findViewById on it reaches the list and the title.
                View dialogLayout = inflater.inflate(R.layout.cities_listview, frameView);
                ListView listView = (ListView) dialogLayout.findViewById(R.id.citiesListView);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald.otf");

                TextView titleTextView = (TextView)dialogLayout.findViewById(R.id.alertDialogTitleTextView);
                titleTextView.setTypeface(tf);

                cityNames = getResources().getStringArray(R.array.cities_arrays);


                CityAdapter adapter = new CityAdapter(AddPharmacy.this, cities);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        cityTextView.setBackgroundResource(R.drawable.edit_text_background_normal);
                        // The position indexes the same cities list the adapter was built from.
                        cityTextView.setText(cities.get(position).getName());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * On a click with a network available and a valid form, starts an EmailSendTask with the six
     * field texts. With no network it shows a connection error dialog instead. Validation failures
     * show their own dialog inside validateForm.
     */
    private void setupSendButton () {
        Button sendInfosButton = (Button) findViewById(R.id.sendInfosButton);
        sendInfosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isNetworkAvailable()) {
                    if (validateForm(nameEditText.getText().toString(), addressEditText.getText().toString(), cityTextView.getText().toString(), phoneEditText.getText().toString(), emailEditText.getText().toString())) {
                        EmailSendTask emailTask = new EmailSendTask(AddPharmacy.this);
                        // Set before execute, since the task calls it without a check.
                        emailTask.callback = AddPharmacy.this;
                        // Argument order is name, address, phone, email, the form's city, location
                        // text.
                        emailTask.execute(nameEditText.getText(), addressEditText.getText(), phoneEditText.getText(), emailEditText.getText(), cityTextView.getText(), locationTextView.getText());
                    }
                } else {
                    String errorDialogTitle = "Erreur";
                    String alertMessage = "Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.";
                    AppHelper appHelper = new AppHelper();
                    appHelper.showAlert(AddPharmacy.this, errorDialogTitle, alertMessage, "error", true, false, "", "");
                }
            }
        });
    }

    /**
     * Called by EmailSendTask through the callback set in setupSendButton. The dialog is posted
     * with runOnUiThread, so it appears on the main thread whichever thread makes the call.
     */
    @Override
    public void onSuccess () {
        Log.i("onSendEmailSuccess", "onSendEmailSuccess");
        runOnUiThread(new Runnable() {
            public void run() {
                AppHelper appHelper = new AppHelper();
                String dialogTitle = "Infos";
                String message = "Vos données ont été envoyées avec succès. Merci.";
                appHelper.showAlert(AddPharmacy.this, dialogTitle, message, "infos", true, false, "", "");
            }
        });

    }

    @Override
    public void onFailure () {
        Log.i("onSendEmailFailed", "onSendEmailFailed");
        // Posted to the UI thread like onSuccess, because dialogs must be shown there.
        runOnUiThread(new Runnable() {
            public void run() {
                AppHelper appHelper = new AppHelper();
                String errorDialogTitle = "Erreur";
                String message = "Vos données n'ont pas été envoyées. Veuillez réessayer plus tard.";
                appHelper.showAlert(AddPharmacy.this, errorDialogTitle, message, "error", true, false, "", "");
            }
        });

    }


    /**
     * Handles the PharmacyLocation result under request code 1. On RESULT_OK it reads the latitude
     * and longitude doubles and joins them with one space, so 33.5 and -7.6 give "33.5 -7.6". A
     * cancelled result leaves the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    locationTextView.setBackgroundResource(R.drawable.edit_text_background_normal);
                    Bundle coordinates = data.getExtras();
                    String latitude = String.valueOf(coordinates.getDouble("latitude"));
                    String longitude = String.valueOf(coordinates.getDouble("longitude"));
                    String locationString = latitude + " " + longitude;
                    locationTextView.setText(locationString);
                }
                break;
        }
    }

    /**
     * Plays the left-out exit animation after the normal back handling; the toolbar's navigation
     * icon routes here too.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(0, R.anim.left_out);
    }


    /**
     * Order matters: the extras set cities and type before bindViews. The views are bound before
     * applyTypeface and fillFields use them. fillFields and setupToolbar both read type, and
     * setupCityPicker uses cities.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pharmacy);
        setupAds();
        networkChecker = new NetworkChecker(getApplicationContext());
        intentExtras = getIntent().getExtras();
        if(intentExtras != null) {
            cities = intentExtras.getParcelableArrayList("cities");
            type = intentExtras.getString("type");
        }
        bindViews();
        applyTypeface();
        fillFields();
        setupToolbar();
        setupSendButton();
        setupLocationPicker();
        setupCityPicker();
        setupAnalytics();
    }

    /**
     * Releases the banner before the activity's own teardown.
     */
    @Override
    public void onDestroy () {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Pauses the banner along with the activity; onResume resumes it.
     */
    @Override
    public void onPause () {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume () {
        adView.resume();
        // Resets the location field's background, which the location picker click left in its
        // pressed state.
        this.locationTextView.setBackgroundResource(R.drawable.edit_text_background_normal);
        super.onResume();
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

/*
 * Tests the on-duty flow from Home's button through CitiesList to AllPharmacies, checking each row
 * shown as text. The tests start real activities with Screens' helpers, which idle the main looper
 * and poll until a started intent or an alert shows up, so replies from the servers beside the
 * tests must come within that wait. Rows are compared in order, so they depend on the servers'
 * data and on the exact French messages.
 */
package com.apps.marpharma;

import static com.apps.marpharma.Screens.alert;
import static com.apps.marpharma.Screens.nextScreen;
import static com.apps.marpharma.Screens.open;
import static com.apps.marpharma.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.marpharma.models.City;
import com.apps.marpharma.models.Pharmacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Home's on-duty button, CitiesList and the on-duty sections of AllPharmacies, on the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnDutyTest {

    /**
     * Builds the row's view twice, once per lookup, and returns the stateTextView text when that
     * view has one, else the nameTextView text, so header rows and pharmacy rows read alike; a
     * view with neither throws a NullPointerException.
     */
    static String row(ListView list, int position) {
        TextView state = list.getAdapter().getView(position, null, list).findViewById(R.id.stateTextView);
        TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.nameTextView);
        return state != null ? state.getText().toString() : name.getText().toString();
    }

    @Test
    public void onDutyButtonListsCitiesAndATapOpensTheCitysSections() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.onDutyPharmaciesButton).performClick();
        CitiesList citiesList = open(CitiesList.class, nextScreen(home));
        ListView cities = citiesList.findViewById(R.id.citiesListView);
        // Seven is the number of cities the server returns, so this breaks if that list changes.
        assertEquals(7, cities.getAdapter().getCount());

        ((EditText) citiesList.findViewById(R.id.searchEditText)).setText("casa");
        // Filtering does not finish within setText, so the count is polled until only the city
        // matching "casa" is left.
        waitFor(() -> cities.getAdapter().getCount() == 1);
        // With a null view, only the position counts: position 0 is the one filtered match.
        cities.performItemClick(null, 0, 0);
        Intent intent = nextScreen(citiesList);
        assertEquals("Casablanca", intent.getStringExtra("cityName"));

        ListView list = open(AllPharmacies.class, intent).findViewById(R.id.allPharmaciesListView);
        // The expected order is a header, then the names under it: the night section holds two of
        // them, each followed by its pharmacy.
        String[] rows = {"Du jour", "Quartier Maarif", "Pharmacie Maarif", "De nuit", "Quartier Anfa", "Pharmacie Anfa",
                "Quartier Sidi Maarouf", "Pharmacie Sidi Maarouf"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(list, i));
    }

    /**
     * Skips Home and the server's city list: CitiesList is opened on a one-city intent, its only
     * row is tapped, and the AllPharmacies screen is opened with the intent that CitiesList
     * started.
     */
    static AllPharmacies allPharmaciesOf(String city) {
        ArrayList<City> cities = new ArrayList<>();
        cities.add(new City(city, "20h - 9h", "9h - 20h", "Mercredi"));
        CitiesList citiesList = open(CitiesList.class, new Intent().putParcelableArrayListExtra("cities", cities)
                .putExtra("pharmacy_type", "ON DUTY PHARMACIES"));
        ((ListView) citiesList.findViewById(R.id.citiesListView)).performItemClick(null, 0, 0);
        return open(AllPharmacies.class, nextScreen(citiesList));
    }

    @Test
    public void nightBlockForMeknesAndDayNightGroupsElsewhere() {
        // Meknès gives five rows and begins with the night header, so it has no day section.
        ListView meknes = allPharmaciesOf("Meknès").findViewById(R.id.allPharmaciesListView);
        assertEquals(5, meknes.getAdapter().getCount());
        assertEquals("De nuit", row(meknes, 0));
        assertEquals("Quartier Hamria", row(meknes, 1));

        ListView rabat = allPharmaciesOf("Rabat").findViewById(R.id.allPharmaciesListView);
        // Rabat lists pharmacies right under each section header, with no group rows between them.
        String[] rows = {"Du jour", "Pharmacie Agdal", "De nuit", "Pharmacie Hassan", "Pharmacie Océan"};
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(rabat, i));
    }

    @Test
    public void cityWithoutPharmaciesGivesTheUpdateNoticeAndAnUnknownOneTheServerError() {
        // Tanger is a city the server knows with no pharmacies, while Atlantis is unknown, so the
        // two get different alerts.
        allPharmaciesOfFails("Tanger", "On est en train de faire la mise à jour des pharmacies en garde. Veuillez réessayer dans un instant.");
        allPharmaciesOfFails("Atlantis", "Erreur serveur. Veuillez réessayer plus tard.");
    }

    /**
     * The City has empty fields and the intent has no pharmacy_type extra, unlike allPharmaciesOf;
     * the tap must end in the given alert.
     */
    static void allPharmaciesOfFails(String city, String message) {
        ArrayList<City> cities = new ArrayList<>();
        cities.add(new City(city, "", "", ""));
        CitiesList citiesList = open(CitiesList.class, new Intent().putParcelableArrayListExtra("cities", cities));
        ((ListView) citiesList.findViewById(R.id.citiesListView)).performItemClick(null, 0, 0);
        assertEquals(message, alert());
    }

    @Test
    public void noNetworkGivesItsAlert() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection when the button is clicked,
        // so it shows this alert in place of opening CitiesList.
        shadowOf(manager).setActiveNetworkInfo(null);
        home.findViewById(R.id.onDutyPharmaciesButton).performClick();
        assertEquals("Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.", alert());
    }
}

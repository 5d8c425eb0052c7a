/*
 * Each test opens CityChoice with Agadir and one other city, picks that other city in the dialog
 * and validates. It then opens the screen the resulting intent names and checks it. The
 * all-pharmacies cases check the rows, including district headings, the search and a tap through
 * to a map. The on-duty case checks the toolbar title.
 */
package com.apps.marpharma;

import static com.apps.marpharma.OnDutyTest.row;
import static com.apps.marpharma.Screens.nextScreen;
import static com.apps.marpharma.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.apps.marpharma.models.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** CityChoice's picker and validate, through its fixed host sent to the web service stand-in, in all-pharmacies and on-duty modes. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    /**
     * Its fourth field, "Jeudi", is what the on-duty test expects as the title.
     */
    static final City MARRAKECH = new City("Marrakech", "20h - 9h", "9h - 20h", "Jeudi");

    /** Opens CityChoice in the given mode on Agadir and the city, picks the city, validates, and returns the next screen's intent. */
    private static Intent pickAndValidate(String pharmacyType, City city) {
        ArrayList<City> cities = new ArrayList<>();
        cities.add(new City("Agadir", "24/24", "", "Lundi"));
        cities.add(city);
        CityChoice cityChoice = open(CityChoice.class, new Intent().putParcelableArrayListExtra("cities", cities)
                .putExtra("pharmacy_type", pharmacyType));
        cityChoice.findViewById(R.id.cityChoiceButton).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.citiesListView)).performItemClick(null, 1, 1);
        // The dialog row clicked just above is position 1, the city under test, because Agadir
        // sits at row 0.
        cityChoice.findViewById(R.id.validateButton).performClick();
        return nextScreen(cityChoice);
    }

    @Test
    public void validateOpensAllPharmaciesOfThePickedCityInDistrictSections() {
        Intent intent = pickAndValidate("ALL PHARMACIES", MARRAKECH);
        assertEquals("Marrakech", intent.getStringExtra("cityName"));
        AllPharmacies allPharmacies = open(AllPharmacies.class, intent);
        ListView list = allPharmacies.findViewById(R.id.allPharmaciesListView);
        // Each district heading comes before its pharmacies, so six rows stand for three
        // districts.
        String[] rows = {"Quartier Gueliz", "Pharmacie Gueliz", "Quartier Medina", "Pharmacie de la Medina",
                "Quartier Daoudiate", "Pharmacie Daoudiate"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(list, i));

        EditText search = allPharmacies.findViewById(R.id.searchEditText);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Lowercase "medina" still matches, which leaves the Medina heading at row 0 and its
        // pharmacy at row 1.
        search.setText("medina");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pharmacie de la Medina", row(list, 1));

        // A tap on a filtered row opens that pharmacy's map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) allPharmacies.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This is row 1 of the filtered list, so the map must receive the filtered pharmacy, not
        // row 1 of the full list, which is Pharmacie Gueliz.
        list.performItemClick(null, 1, 1);
        assertEquals("Pharmacie de la Medina", nextScreen(allPharmacies).getStringExtra("name"));
    }

    @Test
    public void aCityNameWithASpaceIsQueriedWhole() {
        ListView list = open(AllPharmacies.class, pickAndValidate("ALL PHARMACIES", new City("Béni Mellal", "20h - 9h", "9h - 20h", "Jeudi")))
                .findViewById(R.id.allPharmaciesListView);
        // The whole name "Béni Mellal" must yield one row, the pharmacy, with no heading counted
        // before it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pharmacie Ain Asserdoun", row(list, 0));
    }

    @Test
    public void onDutyValidateTitlesAllPharmaciesWithThePickedCitysDate() {
        AllPharmacies allPharmacies = open(AllPharmacies.class, pickAndValidate("ON DUTY PHARMACIES", MARRAKECH));
        // In on-duty mode the title is the city's fourth field rather than its name.
        assertEquals("Jeudi", allPharmacies.getSupportActionBar().getTitle().toString());
    }
}

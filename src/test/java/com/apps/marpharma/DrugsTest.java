/*
 * Opens the drug list from Home and checks that the drugs were saved in the "myPref" preferences.
 * It then checks paging and search on AllDrugs, and finally a tap through to DrugDetails with its
 * prices and laboratory.
 */
package com.apps.marpharma;

import static com.apps.marpharma.Screens.nextScreen;
import static com.apps.marpharma.Screens.open;
import static com.apps.marpharma.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.marpharma.models.Drug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Home's drugs button and AllDrugs, on the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

    @Test
    public void drugsAreStoredThenShownFiftyAtATimeAndSearchedByNameStart() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.allDrugsPharmacyButton).performClick();
        AllDrugs allDrugs = open(AllDrugs.class, nextScreen(home));
        // Only one known designation is looked for in the stored text.
        assertTrue(home.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("drugs", "").contains("DOLIPRANE 500MG"));

        ListView list = allDrugs.findViewById(R.id.allDrugsListView);
        assertEquals(50, list.getAdapter().getCount());
        // Scrolled until the third row from the end of the page is the last one shown.
        list.setSelectionFromTop(47, list.getHeight() - list.getChildAt(0).getHeight());
        // Idling the main looper for 100 ms lets the next page load run before the count is read,
        // so 50 rows become 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(60, list.getAdapter().getCount());

        EditText search = allDrugs.findViewById(R.id.searchEditText);
        search.setText("d");
        // With "d", more than a page matches, so the count stays at 50; "do" narrows it to three.
        assertEquals(50, list.getAdapter().getCount());
        search.setText("do");
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 of the three matches, read through getItem, which returns the Drug from the
        // filtered list.
        assertEquals("DOLIPRANE 1G, comprimé", ((Drug) list.getAdapter().getItem(1)).getDesignation());
    }

    @Test
    public void tappedDrugOpensItsDetails() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.allDrugsPharmacyButton).performClick();
        AllDrugs allDrugs = open(AllDrugs.class, nextScreen(home));
        ((EditText) allDrugs.findViewById(R.id.searchEditText)).setText("dol");
        ((ListView) allDrugs.findViewById(R.id.allDrugsListView)).performItemClick(null, 1, 1);

        // Row 1 of the "dol" matches is DOLIPRANE 1G, whose details must show both prices with two
        // decimals and the laboratory.
        DrugDetails details = open(DrugDetails.class, nextScreen(allDrugs));
        assertEquals("DOLIPRANE 1G, comprimé", text(details, R.id.designationTextView));
        assertEquals("PPC : 72.96 DH", text(details, R.id.ppcTextView));
        assertEquals("PPV : 91.20 DH", text(details, R.id.ppvTextView));
        assertEquals("Laboratoire : Sanofi", text(details, R.id.laboratoryTextView));
    }

    /**
     * Reads the text of the TextView with the given id as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

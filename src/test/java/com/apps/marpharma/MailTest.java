/*
 * Before each test a GreenMail SMTP server starts on localhost, its port goes into the
 * mail.smtp.port property, and the fine location permission is granted. Forms are filled through
 * form. The tests check the mail's body line by line, the alert each validation rule shows with
 * nothing received, and the no-network and unreachable-server alerts. They also check the fields
 * filled in when a pharmacy is modified.
 */
package com.apps.marpharma;

import static com.apps.marpharma.MapsTest.pickLocation;
import static com.apps.marpharma.Screens.alert;
import static com.apps.marpharma.Screens.open;
import static com.apps.marpharma.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.marpharma.models.City;
import com.google.android.gms.maps.model.LatLng;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;

/** AddPharmacy's form, its rules and the send by e-mail, to a GreenMail SMTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    GreenMail smtp;

    @Before
    public void startSmtp() {
        // The port the started server reports goes into mail.smtp.port, which MailSender reads on
        // every send; the host stays at its localhost default.
        smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        // Granted for every test, including the ones that pick a location on the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    /**
     * Opens AddPharmacy in add mode with Agadir and Marrakech and types the four fields. It then
     * opens the city dialog and picks row 1, Marrakech. The location stays empty unless the test
     * picks one.
     */
    static AddPharmacy form(String name, String address, String phone, String email) {
        ArrayList<City> cities = new ArrayList<>();
        cities.add(new City("Agadir", "", "", ""));
        cities.add(new City("Marrakech", "", "", ""));
        AddPharmacy addPharmacy = open(AddPharmacy.class, new Intent().putExtra("type", "ADD PHARMACY")
                .putParcelableArrayListExtra("cities", cities));
        ((TextView) addPharmacy.findViewById(R.id.pharmacyNameEditText)).setText(name);
        ((TextView) addPharmacy.findViewById(R.id.pharmacyAddressEditText)).setText(address);
        ((TextView) addPharmacy.findViewById(R.id.pharmacyTelNumberEditText)).setText(phone);
        ((TextView) addPharmacy.findViewById(R.id.pharmacyEmailEditText)).setText(email);
        addPharmacy.findViewById(R.id.cityTextView).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.citiesListView)).performItemClick(null, 1, 1);
        return addPharmacy;
    }

    @Test
    public void filledFormIsMailedWithEachField() throws Exception {
        AddPharmacy addPharmacy = form("Pharmacie Atlas", "3 Rue Yougoslavie", "0612345678", "owner@pharmacie.example");
        pickLocation(addPharmacy, new LatLng(31.63, -8.01));
        // Sending with a location set must mail exactly one message whose body holds each field on
        // its own labelled line.
        addPharmacy.findViewById(R.id.sendInfosButton).performClick();

        assertEquals("Vos données ont été envoyées avec succès. Merci.", alert());
        assertEquals(1, smtp.getReceivedMessages().length);
        String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
        for (String line : new String[] {"Nom : Pharmacie Atlas", "Adresse : 3 Rue Yougoslavie", "Tel : 0612345678",
                "Email : owner@pharmacie.example", "Ville : Marrakech", "Coodonnees GPS : 31.63 -8.01"}) {
            // The line itself is the assertion message, so a failure names the missing field.
            assertTrue(line, body.contains(line));
        }
    }

    @Test
    public void eachRuleShowsItsAlertAndSendsNothing() {
        // Each form breaks one rule and ends with the alert it must show: an empty name, an email
        // with no domain, and a nine-digit phone number.
        String[][] forms = {
                {"", "3 Rue Yougoslavie", "0612345678", "owner@pharmacie.example", "Veuillez svp remplir au moins les champs obligatoires (Nom, adresse et ville)."},
                {"Pharmacie Atlas", "3 Rue Yougoslavie", "0612345678", "owner@", "Veuillez svp saisir un email valide."},
                {"Pharmacie Atlas", "3 Rue Yougoslavie", "612345678", "owner@pharmacie.example", "Veuillez svp saisir un numéro de téléphone valide."}};
        for (String[] values : forms) {
            form(values[0], values[1], values[2], values[3]).findViewById(R.id.sendInfosButton).performClick();
            assertEquals(values[4], alert());
        }
        // Checked after all three sends, so none of them may have reached the server.
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void noNetworkShowsItsAlert() {
        AddPharmacy addPharmacy = form("Pharmacie Atlas", "3 Rue Yougoslavie", "0612345678", "owner@pharmacie.example");
        // With no active network, the send must show the connection alert instead of mailing.
        shadowOf((ConnectivityManager) addPharmacy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        addPharmacy.findViewById(R.id.sendInfosButton).performClick();
        assertEquals("Impossible d'accéder au service. Veuillez vérifier votre connexion Internet.", alert());
    }

    @Test
    public void smtpServerDownGivesTheFailureAlert() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the mail cannot be delivered.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
        }
        form("Pharmacie Atlas", "3 Rue Yougoslavie", "0612345678", "owner@pharmacie.example").findViewById(R.id.sendInfosButton).performClick();
        assertEquals("Vos données n'ont pas été envoyées. Veuillez réessayer plus tard.", alert());
    }

    @Test
    public void modifyFillsTheFieldsAndLocksTheCity() {
        AddPharmacy addPharmacy = open(AddPharmacy.class, new Intent().putExtra("type", "MODIFY PHARMACY")
                .putExtra("name", "Pharmacie Maarif").putExtra("address", "12 Rue Ibnou Majid").putExtra("city", "Casablanca")
                .putExtra("telephone", "05 22 12 34 56").putExtra("coordinates", ""));
        assertEquals("Pharmacie Maarif", ((TextView) addPharmacy.findViewById(R.id.pharmacyNameEditText)).getText().toString());
        // Spaces are removed from the phone number: "05 22 12 34 56" shows as "0522123456".
        assertEquals("0522123456", ((TextView) addPharmacy.findViewById(R.id.pharmacyTelNumberEditText)).getText().toString());
        TextView city = addPharmacy.findViewById(R.id.cityTextView);
        assertEquals("Casablanca", city.getText().toString());
        // In modify mode the city comes from the extras and cannot be changed.
        assertFalse(city.isEnabled());
    }
}

/*
 * Before each test, the fine location permission is granted and GPS is turned on. The tests open
 * each map screen the way the app reaches it: from a list tap, the map action, Home's around
 * button or the form's location field. They check the markers, titles and camera targets on the
 * map object. They also check the alerts for missing GPS data, GPS off and no nearby pharmacy.
 * MailTest also uses pickLocation to set a location on the form.
 */
package com.apps.marpharma;

import static com.apps.marpharma.OnDutyTest.allPharmaciesOf;
import static com.apps.marpharma.Screens.alert;
import static com.apps.marpharma.Screens.map;
import static com.apps.marpharma.Screens.nextScreen;
import static com.apps.marpharma.Screens.open;
import static com.apps.marpharma.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The map screens on the Play-services stand-ins, with the location permission granted. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Kept so that a test can turn the GPS provider off after setup.
     */
    ShadowLocationManager locationManager;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void tapOnAPharmacyOpensItsMapOrTheNoGpsDataAlert() {
        AllPharmacies allPharmacies = allPharmaciesOf("Casablanca");
        ListView list = allPharmacies.findViewById(R.id.allPharmaciesListView);
        // Positions count the district heading rows as well; position 2 is Pharmacie Maarif.
        list.performItemClick(null, 2, 2);
        PharmacyMap pharmacyMap = open(PharmacyMap.class, nextScreen(allPharmacies));
        GoogleMap map = map(pharmacyMap);
        assertEquals(1, map.markers.size());
        assertEquals("Pharmacie Maarif", map.markers.get(0).getTitle());
        assertEquals("12 Rue Ibnou Majid", map.markers.get(0).getSnippet());
        // The camera centres on the marker, so its target latitude is the pharmacy's, within 1e-9.
        assertEquals(33.5886, map.getCameraPosition().target.latitude, 1e-9);

        // Position 7 is a pharmacy with no coordinates, which gets an alert instead of a map.
        list.performItemClick(null, 7, 7);
        assertTrue(alert().startsWith("Cette pharmacie n'a pas de données GPS"));
    }

    @Test
    public void mapActionShowsEachPharmacyWithCoordinates() {
        AllPharmacies allPharmacies = allPharmaciesOf("Casablanca");
        shadowOf(allPharmacies).clickMenuItem(R.id.actionMap);
        ActivityController<PharmaciesMap> screen = Robolectric.buildActivity(PharmaciesMap.class, nextScreen(allPharmacies)).setup();
        GoogleMap map = map(screen.get());
        // The markers appear later, so the test waits until both are on the map.
        waitFor(() -> map.markers.size() == 2);
        // Each title carries the pharmacy's period in parentheses, and only the two pharmacies
        // with coordinates get a marker.
        assertEquals("Pharmacie Maarif (Du jour)", map.markers.get(0).getTitle());
        assertEquals("Pharmacie Anfa (De nuit)", map.markers.get(1).getTitle());
        assertEquals(-7.6380, map.getCameraPosition().target.longitude, 1e-9);

        // Leaving the screen and coming back draws nothing twice.
        screen.pause().stop().restart().start().resume();
        // After the restart, the looper is drained so that any redraw has run before counting;
        // there must still be two markers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.markers.size());
    }

    @Test
    public void pharmaciesMapDrawsTheMarkersWithoutLocationPermission() {
        AllPharmacies allPharmacies = allPharmaciesOf("Casablanca");
        shadowOf(allPharmacies).clickMenuItem(R.id.actionMap);
        Intent intent = nextScreen(allPharmacies);
        // The permission is withdrawn before the map screen shows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = map(open(PharmaciesMap.class, intent));
        waitFor(() -> map.markers.size() == 2);
        // The markers still appear without the permission, and no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gpsOffAlertOpensTheLocationSettings() {
        AllPharmacies allPharmacies = allPharmaciesOf("Casablanca");
        // A pharmacy without coordinates first, whose alert leaves its own action behind.
        ((ListView) allPharmacies.findViewById(R.id.allPharmaciesListView)).performItemClick(null, 7, 7);
        // GPS goes off after the no-coordinates alert, so the map action must show the location
        // alert.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(allPharmacies).clickMenuItem(R.id.actionMap);
        assertTrue(alert().startsWith("Veuillez activer le service de localisation"));
        // Its positive button must open the location settings, not repeat the earlier alert's
        // action.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(allPharmacies).getNextStartedActivity().getAction());
    }

    /**
     * The fix is set before Home is built, so it is already there when Home sets up.
     */
    static Home homeAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void aroundButtonShowsThePharmaciesNearTheDevice() {
        // The device sits on Pharmacie Maarif's coordinates, so three pharmacies are near and
        // Maarif is the first marker.
        Home home = homeAt(33.5886, -7.6326);
        home.findViewById(R.id.aroundPharmaciesButton).performClick();
        GoogleMap map = map(open(AroundPharmaciesMap.class, nextScreen(home)));
        waitFor(() -> map.markers.size() == 3);
        assertEquals("Pharmacie Maarif", map.markers.get(0).getTitle());
    }

    @Test
    public void aroundWithNoPharmacyNearGivesTheNotice() {
        // This point has no pharmacy within 1 km, so the screen opens and shows the notice.
        Home home = homeAt(32.0, -6.0);
        home.findViewById(R.id.aroundPharmaciesButton).performClick();
        open(AroundPharmaciesMap.class, nextScreen(home));
        assertEquals("Aucune pharmacie à proximite de vous dans le rayon de 1Km.", alert());
    }

    /** Opens PharmacyLocation from the form's location field, taps the point and hands the result back. */
    static void pickLocation(AddPharmacy addPharmacy, LatLng point) {
        addPharmacy.findViewById(R.id.pharmacyLocationTextView).performClick();
        // The request AddPharmacy started for a result is opened directly as PharmacyLocation.
        Intent request = shadowOf(addPharmacy).getNextStartedActivityForResult().intent;
        PharmacyLocation pharmacyLocation = open(PharmacyLocation.class, request);
        map(pharmacyLocation).tap(point);
        assertTrue(pharmacyLocation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pharmacyLocation).getResultCode());
        // The result code and intent are handed back to the form, as the platform would do on
        // return.
        shadowOf(addPharmacy).receiveResult(request, shadowOf(pharmacyLocation).getResultCode(), shadowOf(pharmacyLocation).getResultIntent());
    }

    @Test
    public void tappedLocationComesBackIntoTheForm() {
        AddPharmacy addPharmacy = open(AddPharmacy.class, new Intent().putExtra("type", "ADD PHARMACY"));
        pickLocation(addPharmacy, new LatLng(30.42, -9.6));
        // Latitude and longitude are shown separated by a space, as the tapped point gave them.
        assertEquals("30.42 -9.6", ((TextView) addPharmacy.findViewById(R.id.pharmacyLocationTextView)).getText().toString());
    }
}

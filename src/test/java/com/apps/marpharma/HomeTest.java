/*
 * Launches Home twice in one test. The first launch must show the welcome alert and the second
 * must show none. The second Home's help button must then show the welcome message again.
 */
package com.apps.marpharma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void welcomeAlertShowsOnFirstLaunchOnlyAndOnHelp() {
        ActivityController<Home> first = Robolectric.buildActivity(Home.class).setup();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nous aider", ((TextView) welcome.findViewById(R.id.alertDialogTitleTextView)).getText().toString());
        // The first Home goes through its whole lifecycle before the second one is built.
        first.pause().stop().destroy();

        // The reset clears the last dialog, so the null check below sees only what the second
        // launch shows.
        ShadowAlertDialog.reset();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        home.findViewById(R.id.helpUsButton).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.welcome_message),
                ((TextView) help.findViewById(R.id.alertDialogMessageTextView)).getText().toString());
    }
}

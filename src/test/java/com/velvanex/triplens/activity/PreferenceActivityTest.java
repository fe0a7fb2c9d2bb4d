/*
 * Opens PreferenceActivity and changes settings through the listeners the screen installs,
 * checking summaries, enabled states and stored values. choose() does what a list dialog does: it
 * asks the preference's change listener and sets the value only when the listener accepts it. One
 * test opens TrackingActivity first and follows a unit change through to its already built views.
 * The feedback, help and licence entries are clicked, and the started intents or the shown dialog
 * are checked.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.transfer.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings, changed as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private Application app;
    private PreferenceActivity settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void open() {
        // A new activity is built on each call, so a second open() reads the stored preferences
        // afresh.
        settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
    }

    private ListPreference list(int key) {
        // Preference keys are string resources, so the key's text is looked up first.
        return (ListPreference) settings.findPreference(app.getString(key));
    }

    /** Picks an entry of the list, as its dialog does. */
    private void choose(ListPreference preference, String value) {
        // If the listener returns false, the value is not stored and the preference keeps its old
        // value and summary.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void trackingModeTurnsTheGpsIntervalOnAndOff() {
        open();
        ListPreference mode = list(R.string.tracking_mode);
        // By default the mode uses network and GPS, and the GPS interval is enabled with a
        // 30-second summary.
        assertEquals("Network and GPS", mode.getSummary());
        assertTrue(list(R.string.gps_request_interval).isEnabled());
        assertEquals("Every 30 seconds", list(R.string.gps_request_interval).getSummary());

        // Choosing network only updates the summary, disables the GPS interval and writes the mode
        // to the default preferences.
        choose(mode, app.getString(R.string.tracking_mode_network));
        assertEquals("Network only", mode.getSummary());
        assertFalse(list(R.string.gps_request_interval).isEnabled());
        assertEquals(app.getString(R.string.tracking_mode_network), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.tracking_mode), null));

        // Opened again, the stored mode decides.
        open();
        assertEquals("Network only", list(R.string.tracking_mode).getSummary());
        assertFalse(list(R.string.gps_request_interval).isEnabled());
    }

    @Test
    public void changedUnitShowsOnTheTrackingScreen() {
        AppHost.setUpDatabase();
        AppHost host = new AppHost();
        Trip trip = new CachingTripStore(app).insertTrip(null, "To Malur",
                AppHost.stations("SBC", "KJM", "MLO"), 1000);
        // The tracking screen is opened before the unit change, and its stops list is kept to
        // check the same views afterwards.
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class,
                new Intent(app, TrackingActivity.class).putExtra("TRIP", trip)).setup().get();
        host.settle();
        ListView stops = tracking.listView;
        assertTrue(distance(stops).endsWith(" km"));

        open();
        // After choosing imperial, the tracking screen's existing list and speed units show miles
        // and mph without being reopened.
        choose(list(R.string.measurement_units), app.getString(R.string.unit_imperial));
        assertEquals("Miles", list(R.string.measurement_units).getSummary());
        assertTrue(distance(stops), distance(stops).endsWith(" mi"));
        assertEquals("mph", tracking.speedUnitsView.getText().toString());
    }

    private static String distance(ListView stops) {
        // Row 1 is KJM, and the switcher's current view holds the distance text that is shown.
        android.widget.TextSwitcher switcher = (android.widget.TextSwitcher) stops.getAdapter().getView(1, null, stops)
                .findViewById(R.id.tsRemainingDistance);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void feedbackHelpAndTheEula() {
        open();
        Preference feedback = settings.findPreference("feedback");
        // The click listener is called directly, and the started chooser wraps the mail intent in
        // EXTRA_INTENT.
        feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The scheme-specific part of the mail intent's data is the address.
        assertEquals(app.getString(R.string.developer_email), mail.getData().getSchemeSpecificPart());

        Preference help = settings.findPreference("help");
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        // Help opens the app's store listing.
        assertEquals("market://details?id=com.velvanex.triplens", shadowOf(settings).getNextStartedActivity().getDataString());

        // The licence entry opens a dialog whose text view starts with the terms' title.
        settings.findPreference("eula").performClick(settings.getPreferenceScreen());
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertTrue(text.getText().toString().startsWith("TripLens Terms of Use"));
    }
}

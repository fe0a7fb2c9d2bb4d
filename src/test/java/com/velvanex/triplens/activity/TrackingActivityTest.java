/*
 * Drives TrackingActivity with the real TrackingService through the host, feeding GPS fixes via
 * host.fix and checking the station rows, the action bar title, toasts, dialogs and saved
 * progress. setUp saves a three-stop trip (SBC, KJM, MLO), opens the screen on it, and keeps the
 * controller so tests can pause, stop, resume and destroy the activity. The screen opens with the
 * service paused, so most tests first resume from the menu. Menu items Menu.FIRST through FIRST +
 * 5 pause, resume, share, reset, open location settings and open preferences. The fixed points
 * SBC, PAST_SBC, KJM, PAST_KJM and MLO come from AppHost.
 */
package com.velvanex.triplens.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velvanex.triplens.AppHost.KJM;
import static com.velvanex.triplens.AppHost.PAST_SBC;
import static com.velvanex.triplens.AppHost.SBC;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.database.CachingTripStore;
import com.velvanex.triplens.service.TrackingService;
import com.velvanex.triplens.transfer.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


/** The tracking screen, driven as a user would, with the real service bound. */
@RunWith(RobolectricTestRunner.class)
public class TrackingActivityTest {

    private Application app;
    private AppHost host;
    /**
     * The host's service, read for its paused flag, session and loaded trip.
     */
    private TrackingService service;
    /**
     * Lets tests turn providers off and read the location requests made by the service.
     */
    private ShadowLocationManager locations;
    private Trip trip;
    private ActivityController<TrackingActivity> controller;
    private TrackingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
        service = host.trackingService;
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        trip = new CachingTripStore(app).insertTrip(null, "To Malur", AppHost.stations("SBC", "KJM", "MLO"), 1000);
        controller = Robolectric.buildActivity(TrackingActivity.class,
                new Intent(app, TrackingActivity.class).putExtra("TRIP", trip)).setup();
        activity = controller.get();
        host.settle();
    }

    private void gps(double[] where) {
        host.fix(LocationManager.GPS_PROVIDER, where, 10);
    }

    private void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        // Clicks the menu item and settles the host so its effects are visible.
        host.settle();
    }

    private String rowText(int position, int id) {
        ListView list = activity.listView;
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String title() {
        // The title lives in the action bar's custom view, not in the activity's own title.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void opensOnATripWithItsStops() {
        // Opening loads the trip but leaves tracking paused, with the last station marked as the
        // destination.
        assertTrue(service.isTripLoaded());
        assertTrue(service.paused);
        assertEquals("To Malur", ((TextView) activity.findViewById(R.id.txtTripName)).getText().toString());
        assertEquals(3, activity.listView.getAdapter().getCount());
        assertEquals("Bengaluru City", rowText(0, R.id.txtStationName));
        assertEquals("Destination", rowText(2, R.id.txtStationState));
        assertEquals("TRACKING PAUSED", title());
    }

    @Test
    public void followsFixesOnScreen() {
        // Resume unpauses the service, shows a toast and sets the keep-screen-on window flag.
        menu(android.view.Menu.FIRST + 1);
        assertFalse(service.paused);
        assertTrue(ShadowToast.showedToast("Tracking Resumed"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        gps(SBC);
        gps(PAST_SBC);
        // A fix at SBC followed by one past it marks SBC crossed and KJM next, and shows the
        // progress percentage.
        assertEquals("Crossed", rowText(0, R.id.txtStationState));
        assertEquals("Next", rowText(1, R.id.txtStationState));
        assertEquals("TRACKING ON", title());
        TextView percentage = (TextView) activity.findViewById(R.id.txtProgressPercentage);
        assertEquals(View.VISIBLE, percentage.getVisibility());
        assertTrue(percentage.getText().toString().matches("[0-9]+%"));
        // 16 m/s, animated up to 57 km/h.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("57", ((TextView) activity.getWindow().getDecorView().findViewById(R.id.txtSpeed)).getText().toString());

        gps(KJM);
        // Reaching KJM marks its row reached and shows a toast with the station name.
        assertEquals("Reached", rowText(1, R.id.txtStationState));
        assertTrue(ShadowToast.showedToast("Krishnarajapuram"));
    }

    @Test
    public void arrivalShowsItsToastThenPausesWithProgressSaved() {
        menu(android.view.Menu.FIRST + 1);
        // Fixes along the whole route ending at MLO show the arrival toast, pause tracking and
        // save progress as reached.
        for (double[] where : new double[][] {SBC, PAST_SBC, KJM, AppHost.PAST_KJM, AppHost.MLO}) {
            gps(where);
        }
        assertTrue(ShadowToast.showedToast("You have reached your destination"));
        assertTrue(service.paused);
        assertTrue(new CachingTripStore(app).loadTripWithProgress(trip.id).progress.isReached());
    }

    @Test
    public void passingTheDestinationBetweenTwoFixes() {
        menu(android.view.Menu.FIRST + 1);
        // Two fixes 1.5 and 3 km on from Malur, with none inside its reach.
        for (double[] where : new double[][] {SBC, PAST_SBC, KJM, AppHost.PAST_KJM, {13.0043, 77.9518}, {13.0043, 77.9656}}) {
            gps(where);
        }
        // Without any fix near Malur, the trip counts as crossed rather than reached, and it is
        // still paused and saved.
        assertTrue(ShadowToast.showedToast("Destination Crossed"));
        assertTrue(service.paused);
        assertTrue(new CachingTripStore(app).loadTripWithProgress(trip.id).progress.isCrossed());
    }

    @Test
    public void pauseAsksFirstWhileWaitingForAFix() {
        menu(android.view.Menu.FIRST + 1);
        // With no fix yet, the title reads as waiting for location.
        assertEquals("WAITING FOR LOCATION...", title());
        // A minute into the session, still without a fix.
        service.session.startTime -= 60000;
        // Pausing while still waiting asks through a dialog, so the service stays unpaused until
        // the dialog is answered.
        menu(android.view.Menu.FIRST);
        assertFalse(service.paused);
        com.velvanex.triplens.dialog.PausePromptDialog prompt = (com.velvanex.triplens.dialog.PausePromptDialog) activity.getSupportFragmentManager().findFragmentByTag(com.velvanex.triplens.dialog.PausePromptDialog.TAG);
        ((android.app.AlertDialog) prompt.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(service.paused);
        assertTrue(ShadowToast.showedToast("Tracking Paused"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.show_confirm_pause_dialog), true));
    }

    @Test
    public void sharesTheTripStatusAndResets() {
        menu(android.view.Menu.FIRST + 1);
        gps(SBC);
        gps(PAST_SBC);
        menu(android.view.Menu.FIRST + 2);
        // Sharing after passing SBC sends plain text that names the last station and the next one,
        // each with its code.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Trip Status"));
        assertTrue(text, text.contains("Last station:\nBengaluru City (SBC)"));
        assertTrue(text, text.contains("Next:\nKrishnarajapuram (KJM)"));

        menu(android.view.Menu.FIRST + 3);
        // Reset shows a toast and puts the first checkpoint back to RAW.
        assertTrue(ShadowToast.showedToast("Trip Reset"));
        assertEquals(com.velvanex.model.CheckpointState.RAW, service.tripSummary.rawTrip().checkpoints.get(0).state);
    }

    @Test
    public void locationOffPromptsForSettings() {
        menu(android.view.Menu.FIRST + 1);
        gps(SBC);
        // With both providers off, the title asks to enable location and EnableLocationDialog is
        // shown.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.settle();
        assertEquals("ENABLE LOCATION", title());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(com.velvanex.triplens.dialog.EnableLocationDialog.TAG));

        // FIRST + 4 opens the system location source settings.
        menu(android.view.Menu.FIRST + 4);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void positionOffTheRouteShowsTheMismatch() {
        menu(android.view.Menu.FIRST + 1);
        gps(PAST_SBC);
        // A fix far from the route after one on it makes the title read not on route and shows
        // LocationMismatchDialog.
        gps(new double[] {12.5, 77.6});
        assertEquals("NOT ON ROUTE...", title());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(com.velvanex.triplens.dialog.LocationMismatchDialog.TAG));
    }

    /** Waits for a fix with no internet, until the screen prompts. */
    private void waitWithoutInternet(boolean networkLocation) {
        // The network provider is set as asked, and both connection types are removed so no
        // internet is available.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkLocation);
        org.robolectric.shadows.ShadowConnectivityManager connectivity =
                shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        menu(android.view.Menu.FIRST + 1);
        // Three seconds pass with no fix before the screen's prompt is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void noInternetWhileWaitingAsksToEnableIt() {
        // With network location on but no internet, the screen asks to enable internet.
        waitWithoutInternet(true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(com.velvanex.triplens.dialog.EnableInternetDialog.TAG));
    }

    @Test
    public void noInternetNorNetworkLocationOnlySuggestsIt() {
        // With network location off too, only a toast suggests internet.
        waitWithoutInternet(false);
        assertTrue(ShadowToast.showedToast("Enable internet for a speedier location fix"));
    }

    @Test
    public void longPressTogglesAStationsDetailsAndTheHintShowsOnce() {
        ListView list = activity.listView;
        // A short trip opens with every station's details shown.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.txtStationCode).getVisibility());
        // A long press on each of the three rows hides every station's details again.
        for (int position = 0; position < 3; position++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        }
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.txtStationCode).getVisibility());

        // The first tap shows the hint, and after resetting toasts a second tap shows nothing.
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        assertTrue(ShadowToast.showedToast("Tip: Press & hold a station to reveal more info"));
        ShadowToast.reset();
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        assertFalse(ShadowToast.showedToast("Tip: Press & hold a station to reveal more info"));
    }

    @Test
    public void leavingTracksInTheBackgroundAndFinishingReturnsHome() {
        menu(android.view.Menu.FIRST + 1);
        // Sent to the background while tracking, the GPS request interval is 60000 ms.
        controller.pause().stop();
        host.settle();
        assertEquals(60000L, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        controller.start().resume();
        host.settle();
        // Bound again to the service that kept the trip, the screen follows its fixes.
        gps(SBC);
        assertEquals("Reached", rowText(0, R.id.txtStationState));
        // Pausing, finishing and destroying unloads the trip and starts HomeActivity, and the loop
        // skips any other activities started on the way.
        menu(android.view.Menu.FIRST);
        activity.finish();
        controller.pause().stop().destroy();
        host.settle();
        assertFalse(service.isTripLoaded());
        Intent home = shadowOf(activity).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().equals(HomeActivity.class.getName())) {
            home = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(home);
    }

    @Test
    public void preferencesOpenFromTheMenu() {
        // FIRST + 5 opens PreferenceActivity.
        menu(android.view.Menu.FIRST + 5);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the From and To filter of the train search through its views, as a user would. setUp
 * opens TrainSearchActivity with the TRIP_EMPTY extra, opens the filter from the options menu and
 * looks up the FilterFragment by its tag. pick types into a station field and then does by hand
 * what a tap on the first suggestion does, and done fires the filter's confirm item. host.settle()
 * is called after every step before anything is read. The tests check that a valid pair narrows
 * the results, and that missing, equal or edited stations are handled.
 */
package com.velvanex.triplens.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvanex.triplens.AppHost;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.TrainSearchActivity;
import com.velvanex.triplens.transfer.Itinerary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The From and To filter of the train search, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    /**
     * Used here only for settle(), which every step calls before the UI is inspected.
     */
    private AppHost host;
    private TrainSearchActivity search;
    private FilterFragment filter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.setUpDatabase();
        host = new AppHost();
        search = Robolectric.buildActivity(TrainSearchActivity.class,
                new Intent(app, TrainSearchActivity.class).putExtra("TRIP_EMPTY", true)).setup().get();
        host.settle();
        // This menu item opens the filter, after which the fragment can be found by
        // FilterFragment.TAG.
        shadowOf(search).clickMenuItem(android.view.Menu.FIRST + 1);
        host.settle();
        filter = (FilterFragment) search.getSupportFragmentManager().findFragmentByTag(FilterFragment.TAG);
    }

    /** Types into the field and picks the first suggestion. */
    private void pick(AutoCompleteTextView field, String typed) {
        // Setting the text starts the adapter's filtering, and settling lets suggestions arrive
        // before item 0 is read. This assumes at least one suggestion matched.
        field.setText(typed);
        host.settle();
        StationAdapter suggestions = (StationAdapter) field.getAdapter();
        // As the drop-down does on a tap: the suggestion's text replaces what was typed.
        field.setText(suggestions.convertToString((android.database.Cursor) suggestions.getItem(0)));
        // Passes the suggestion's row id to the field's click listener, with null parent and view,
        // so the fragment sees the same selection a real tap delivers.
        field.getOnItemClickListener().onItemClick(null, null, 0, suggestions.getItemId(0));
        host.settle();
    }

    private void done() {
        // Item id 1 of the filter's action mode is the confirm action these tests rely on;
        // settling lets the results list refresh.
        filter.actionMode.getMenu().performIdentifierAction(1, 0);
        host.settle();
    }

    private List<String> listed() {
        List<String> numbers = new ArrayList<>();
        // Builds each row's view through the adapter and reads its train number, so the check
        // covers what the list would show.
        ListView list = (ListView) search.findViewById(R.id.resultsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtNumber)).getText().toString());
        }
        return numbers;
    }

    @Test
    public void keepsTheTrainsRunningFromOneStationToTheOther() {
        // In the bundled data only train 16222 runs from KJM to SBC. The fragment is removed once
        // the filter applies.
        pick(filter.fromStationView, "krish");
        assertEquals("Krishnarajapuram (KJM)", filter.fromStationView.getText().toString());
        pick(filter.toStationView, "beng");
        assertEquals("Bengaluru City (SBC)", filter.toStationView.getText().toString());
        done();

        assertNull(search.getSupportFragmentManager().findFragmentByTag(FilterFragment.TAG));
        assertEquals(Arrays.asList("16222"), listed());
    }

    @Test
    public void badInputIsRefused() {
        final List<String> told = new ArrayList<>();
        // Logs each callback while still forwarding an applied filter to the activity, so the
        // results list updates as it would in the app.
        filter.listener = new FilterListener() {
            public void onFilterApplied(Itinerary itinerary) {
                told.add("applied");
                search.onFilterApplied(itinerary);
            }
            public void onFilterCancelled() {
                told.add("cancelled");
            }
            public void onFilterDismissed() {
                told.add("dismissed");
            }
        };
        // With neither field picked, the From check fails first.
        done();
        assertTrue(ShadowToast.showedToast("Please select a From station"));

        pick(filter.fromStationView, "malur");
        done();
        assertTrue(ShadowToast.showedToast("Please select a To station"));

        // Picking malur in both fields triggers the same-station check.
        pick(filter.toStationView, "malur");
        done();
        assertTrue(ShadowToast.showedToast("From and To stations cannot be the same"));

        // A picked station whose text was then edited is flagged, yet the picked stations apply:
        // no train runs from Malur to Hosur.
        pick(filter.toStationView, "hosur");
        filter.toStationView.setText("Hosur Road");
        // Index 2 is the right-hand compound drawable, present once the text no longer matches the
        // pick.
        assertTrue(filter.toStationView.getCompoundDrawables()[2] != null);
        done();
        // Exactly one callback arrives, because the refused attempts above reached none of the
        // three listener methods.
        assertEquals(Arrays.asList("applied"), told);
        assertEquals(0, listed().size());
        // With no trains listed, the empty view offers to clear the filter.
        assertEquals("Tap to clear filter",
                ((TextView) search.findViewById(R.id.emptyView).findViewById(R.id.txtSubtitle)).getText().toString());
    }
}

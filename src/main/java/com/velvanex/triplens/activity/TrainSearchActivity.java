package com.velvanex.triplens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.base.TitledActivity;
import com.velvanex.triplens.adapter.TrainSearchCursorAdapter;
import com.velvanex.triplens.database.TripStore;
import com.velvanex.triplens.dialog.RemoveAllStationsDialog;
import com.velvanex.triplens.filter.FilterFragment;
import com.velvanex.triplens.filter.FilterListener;
import com.velvanex.triplens.transfer.Itinerary;
import com.velvanex.triplens.transfer.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds trains by name, number or end station, optionally only those running from one station to
 * another (the filter); a chosen train's stations go back to the trip builder. TRIP_EMPTY tells
 * whether the trip already has stations, which the train's would replace.
 */
public class TrainSearchActivity extends TitledActivity implements FilterListener {

    SearchView searchView;
    Handler searchHandler = new Handler(new TrainSearchQueryHandler(this));
    String lastQuery;
    Itinerary filter;
    ListView resultsList;
    View emptyView;
    TrainSearchCursorAdapter cursorAdapter;
    /** A checked row to restore once the results are loaded again. */
    Integer checkedPosition;
    ActionMode actionMode;
    ActionMode.Callback actionModeCallback = new TrainSearchActionModeCallback(this);
    TripStore trainStore;

    private final TrainSearchLoaderCallbacks loaderCallbacks = new TrainSearchLoaderCallbacks(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_search_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        trainStore = new TripStore(getApplicationContext());
        emptyView = findViewById(R.id.emptyView);
        resultsList = (ListView) findViewById(R.id.resultsList);
        resultsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cursorAdapter = new TrainSearchCursorAdapter(this);
        resultsList.setAdapter(cursorAdapter);
        resultsList.setOnItemClickListener(new TrainSearchItemClickListener(this));
        if (savedInstanceState != null) {
            lastQuery = savedInstanceState.getString(SavedStateKey.LAST_SEARCH_STRING.name());
            filter = (Itinerary) savedInstanceState.getSerializable("FILTER");
            checkedPosition = (Integer) savedInstanceState.getSerializable(SavedStateKey.CHECKED_ITEM_POSITION.name());
        }
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SavedStateKey.LAST_SEARCH_STRING.name(), lastQuery);
        outState.putSerializable("FILTER", filter);
        int checked = resultsList.getCheckedItemPosition();
        outState.putSerializable(SavedStateKey.CHECKED_ITEM_POSITION.name(), checked == ListView.INVALID_POSITION ? null : checked);
    }

    /** Restarts the train loader on the search text and the filter. */
    void performSearch(String query, Itinerary filter) {
        // The row checked before the screen was recreated belongs to the earlier results.
        checkedPosition = null;
        Bundle args = new Bundle();
        args.putString("SEARCH_STRING", query == null ? "" : query);
        if (filter != null) {
            args.putSerializable("FILTER", filter);
        }
        getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
    }

    void refreshActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    void clearFilter() {
        filter = null;
        performSearch(lastQuery, null);
    }

    /** Hands the train's stations to the trip, first asking to replace the stations it has. */
    public void addTrainToTrip(long trainId) {
        if (getIntent().getBooleanExtra("TRIP_EMPTY", true)) {
            selectTrain(trainId);
        } else {
            RemoveAllStationsDialog.newInstance(trainId).show(getSupportFragmentManager(), null);
        }
    }

    public void selectTrain(long trainId) {
        Intent result = new Intent();
        result.putExtra(TripBuilderExtra.STATIONS.name(),
                new ArrayList<Place>((List<Place>) trainStore.loadTrain(trainId).stops));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onFilterApplied(Itinerary itinerary) {
        filter = itinerary;
        performSearch(lastQuery, filter);
    }

    @Override
    public void onFilterCancelled() {
        // The filter in force, if any, stays.
    }

    @Override
    public void onFilterDismissed() {
        clearFilter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Train name, number or station");
        searchView.setOnQueryTextListener(new TrainSearchQueryListener(this));
        menu.add(Menu.NONE, Menu.FIRST, 1, "Search").setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, Menu.FIRST + 1, 2, "Filter").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST + 1) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.filterContainer, FilterFragment.newInstance(filter), FilterFragment.TAG)
                    .addToBackStack(FilterFragment.TAG)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

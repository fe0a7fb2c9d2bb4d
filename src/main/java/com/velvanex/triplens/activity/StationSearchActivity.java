package com.velvanex.triplens.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.velvanex.triplens.R;
import com.velvanex.triplens.activity.base.TitledActivity;
import com.velvanex.triplens.adapter.StationSearchCursorAdapter;
import com.velvanex.triplens.transfer.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds stations by name or code and checks several at once; the trip's stations (STATIONS) come
 * in checked, and the checked stations go back to the trip builder.
 */
public class StationSearchActivity extends TitledActivity {

    ListView listView;
    StationSearchCursorAdapter adapter;
    View emptyView;
    SearchView searchView;
    String lastSearchQuery;

    private final Handler searchHandler = new Handler(new StationSearchQueryHandler(this));
    private final StationLoaderCallbacks loaderCallbacks = new StationLoaderCallbacks(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_search_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.station_search_header, listView, false), null, false);

        List<Place> stations = (List<Place>) getIntent().getSerializableExtra("STATIONS");
        if (savedInstanceState != null) {
            stations = (List<Place>) savedInstanceState.getSerializable(TripBuilderExtra.STATIONS.name());
        }
        adapter = new StationSearchCursorAdapter(this,
                stations == null ? new ArrayList<Place>() : new ArrayList<Place>(stations), new ItemCheckListener(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StationItemClickListener(this));
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TripBuilderExtra.STATIONS.name(), new ArrayList<Place>(adapter.stations));
    }

    /** Restarts the station loader on the search text. */
    static void runSearch(StationSearchActivity activity, String query) {
        Bundle args = new Bundle();
        args.putString("SEARCH_STRING", query);
        activity.getSupportLoaderManager().restartLoader(0, args, activity.loaderCallbacks);
    }

    /** Checks the listed stations that are among the selected ones, and unchecks the others. */
    static void refreshCheckedItems(StationSearchActivity activity) {
        Cursor cursor = activity.adapter.getCursor();
        List<Integer> selected = new ArrayList<Integer>();
        for (Place place : activity.adapter.stations) {
            selected.add(place.index);
        }
        for (int position = 0; cursor.moveToPosition(position); position++) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            activity.listView.setItemChecked(activity.listView.getHeaderViewsCount() + position, selected.contains(id));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Station name or code");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Searches 750 ms after the last keystroke.
                searchHandler.removeMessages(1);
                searchHandler.sendEmptyMessageDelayed(1, 750);
                return true;
            }
        });
        menu.add(Menu.NONE, Menu.FIRST, 1, "Search").setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, Menu.FIRST + 1, 2, "Done").setIcon(R.drawable.ic_action_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST + 1) {
            Intent result = new Intent();
            result.putExtra(TripBuilderExtra.STATIONS.name(), new ArrayList<Place>(adapter.stations));
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

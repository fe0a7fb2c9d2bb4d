/*
 * Drives the trip builder's action mode for the checked station. onCreateActionMode adds six items
 * and reads the confirm_mark_station preference. onPrepareActionMode enables or shows items based
 * on the checked position and the list size. onActionItemClicked edits the station adapter and
 * reports each move or removal through onStationListChanged. Item ids are 1 Move Up, 2 Move Down,
 * 3 Remove, 4 Auto Order, 5 Mark as Start and 6 Mark as Destination.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.triplens.R;
import com.velvanex.triplens.adapter.TripBuilderAdapter;
import com.velvanex.triplens.dialog.RemoveStationsDialog;
import com.velvanex.triplens.transfer.Place;

/**
 * An implementation of {@code ActionMode.Callback} that provides "Remove",
 * "Move Up", "Move Down", auto ordering and start/destination marking of
 * stations.
 */
final class TripBuilderActionModeCallback
    implements
      ActionMode.Callback
{
    final TripBuilderActivity activity;

    /**
     * Read each time the mode is created, defaulting to true. When true, marking a start or
     * destination opens a dialog instead of removing stations at once.
     */
    boolean                   confirmMarkStation;

    TripBuilderActionModeCallback(TripBuilderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked( ActionMode actionMode,
            MenuItem menuItem )
    {
        Place chosenPlace;
        switch (menuItem.getItemId())
        {
        case 1:
        {
            TripBuilderAdapter stationAdapter = activity.stationAdapter;
            int position = activity.stationList.getCheckedItemPosition();
            // The item is removed and put back one slot earlier, for example from 3 to 2, and the
            // check follows it; onPrepareActionMode disables this at position 0.
            int newPosition = position - 1;
            chosenPlace = stationAdapter.getItem( position );
            stationAdapter.remove( chosenPlace );
            stationAdapter.insert(
                    chosenPlace,
                    newPosition );
            activity.stationList.setItemChecked(
                    newPosition,
                    true );
            activity.stationList.smoothScrollToPosition( newPosition );
            activity.onStationListChanged();
            // invalidate reruns onPrepareActionMode so the enabled items match the new position.
            actionMode.invalidate();
        }
            break;

        case 2:
        {
            TripBuilderAdapter stationAdapter = activity.stationAdapter;
            int position = activity.stationList.getCheckedItemPosition();
            // Works like Move Up in the other direction and is disabled on the last row, for
            // example row 4 of 5.
            int newPosition = position + 1;
            chosenPlace = stationAdapter.getItem( position );
            stationAdapter.remove( chosenPlace );
            stationAdapter.insert(
                    chosenPlace,
                    newPosition );
            activity.stationList.setItemChecked(
                    newPosition,
                    true );
            activity.stationList.smoothScrollToPosition( newPosition );
            activity.onStationListChanged();
            actionMode.invalidate();
        }
            break;

        case 3:
        {
            int position = activity.stationList.getCheckedItemPosition();
            TripBuilderAdapter stationAdapter = activity.stationAdapter;
            chosenPlace = stationAdapter.getItem( position );
            stationAdapter.remove( chosenPlace );
            // The toast reads the name from the place that was just removed from the adapter.
            Toast.makeText(
                    activity,
                    chosenPlace.name + " removed",
                    Toast.LENGTH_SHORT ).show();
            activity.onStationListChanged();
            // Finishing the mode runs onDestroyActionMode, which clears the choices now that the
            // checked row is gone.
            actionMode.finish();
        }
            break;

        case 4:
            // The mode stays open after auto ordering; nothing here invalidates or finishes it.
            activity.autoOrderStations(activity.stationAdapter
                    .stops);
            break;

        case 5:
        {
            int position = activity.stationList
                    .getCheckedItemPosition();
            // The station is read from stops rather than through getItem; in this class, dialog
            // type 1 goes with marking a start and type 2 with a destination.
            Place stopToMark = activity.stationAdapter
                    .stops.get( position );
            if (confirmMarkStation)
            {
                RemoveStationsDialog.newInstance(
                        1,
                        stopToMark ).show(
                        activity.getSupportFragmentManager(),
                        null );
            }
            else
            {
                activity.removeStationsBefore( stopToMark );
            }
        }
            break;

        case 6:
        {
            int position = activity.stationList
                    .getCheckedItemPosition();
            Place stopToMark = activity.stationAdapter
                    .stops.get( position );
            if (confirmMarkStation)
            {
                RemoveStationsDialog.newInstance(
                        2,
                        stopToMark ).show(
                        activity.getSupportFragmentManager(),
                        null );
            }
            else
            {
                activity.removeStationsAfter( stopToMark );
            }
        }
            break;
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode( ActionMode actionMode, Menu menu )
    {
        // Remove has order 1 and comes first; Auto Order and Mark as Start share order 5, and the
        // two mark items never show as actions.
        menu
                .add(
                        Menu.NONE,
                        3,
                        1,
                        "Remove" )
                .setIcon(
                        R.drawable.ic_action_delete )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        menu
                .add(
                        Menu.NONE,
                        1,
                        2,
                        "Move Up" )
                .setIcon(
                        R.drawable.ic_action_up )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        menu
                .add(
                        Menu.NONE,
                        2,
                        3,
                        "Move Down" )
                .setIcon(
                        R.drawable.ic_action_down )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        menu
                .add(
                        Menu.NONE,
                        4,
                        5,
                        "Auto Order Stations (BETA)" )
                .setIcon(
                        R.drawable.ic_action_auto_order_stations )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        menu.add(
                Menu.NONE,
                5,
                5,
                "Mark as Start" ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        menu.add(
                Menu.NONE,
                6,
                6,
                "Mark as Destination" ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences( activity.getApplicationContext() );
        // Read once per mode, so a preference change takes effect only when the next mode is
        // created.
        confirmMarkStation = preferences.getBoolean(
                activity.getString( R.string.confirm_mark_station ),
                true );

        return true;
    }

    @Override
    public final boolean onPrepareActionMode( ActionMode actionMode, Menu menu )
    {
        int selected = activity.stationList.getCheckedItemPosition();

        // With 5 rows, Move Up is enabled for positions 1 to 4, Move Down for 0 to 3, and both
        // mark items only for 1 to 3, so the first and last stations cannot be marked.
        menu.findItem( 1 ).setEnabled( selected > 0 );
        menu.findItem( 2 ).setEnabled(
                selected < activity.stationList.getCount() - 1 );
        // Auto Order is hidden when there are two or fewer stations.
        menu.findItem( 4 ).setVisible(
                activity.stationAdapter.getCount() > 2 );
        menu.findItem( 5 ).setEnabled(
                selected > 0 && selected < activity.stationList.getCount() - 1 );
        menu.findItem( 6 ).setEnabled(
                selected > 0 && selected < activity.stationList.getCount() - 1 );

        return true;
    }

    @Override
    public final void onDestroyActionMode( ActionMode actionMode )
    {
        activity.stationList.clearChoices();
        activity.stationList.requestLayout();
        // Cleared so the activity does not keep a reference to a mode that has ended.
        activity.actionMode = null;
    }
}

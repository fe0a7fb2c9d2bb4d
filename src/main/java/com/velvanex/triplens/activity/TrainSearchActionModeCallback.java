/*
 * Contextual action mode for the train search results. It adds the View Route and Add to trip
 * items and acts on the checked train's id. When the mode closes, it clears the list's choices and
 * drops the activity's actionMode reference.
 */
package com.velvanex.triplens.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.triplens.dialog.TrainRouteDialog;

/**
 * Action mode for a checked train: view its route or add it to the trip.
 */
final class TrainSearchActionModeCallback
    implements
      ActionMode.Callback
{
    final TrainSearchActivity activity;

    TrainSearchActionModeCallback(TrainSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked( ActionMode mode, MenuItem item )
    {
        // Uses the first checked item id, so at least one row must be checked when an item is
        // clicked.
        long routeId = activity.resultsList.getCheckedItemIds()[0];
        // Ids 1 and 2 match the items added in onCreateActionMode.
        switch (item.getItemId())
        {
        case 1:
            // Loads the train by id from trainStore and shows its route in a dialog added with no
            // tag.
            TrainRouteDialog.newInstance(
                    activity.trainStore.loadTrain( routeId ) ).show(
                    activity.getSupportFragmentManager(),
                    null );
            break;

        case 2:
            activity.addTrainToTrip( routeId );
            break;

        default:
            break;
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode( ActionMode mode, Menu menu )
    {
        menu
                .add(
                        Menu.NONE,
                        1,
                        1,
                        "View Route" )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        menu
                .add(
                        Menu.NONE,
                        2,
                        2,
                        "Add to trip" )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS );
        return true;
    }

    @Override
    public final boolean onPrepareActionMode( ActionMode mode, Menu menu )
    {
        return true;
    }

    @Override
    public final void onDestroyActionMode( ActionMode mode )
    {
        activity.resultsList.clearChoices();
        activity.resultsList.requestLayout();
        // Cleared so the next result tap starts a new mode instead of invalidating a finished one.
        activity.actionMode = null;
    }
}

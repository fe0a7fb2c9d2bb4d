/*
 * On a tap of a tracking station, shows a tip about long press and turns the tip off for later
 * taps.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velvanex.triplens.R;

final class StationClickListener
    implements
      AdapterView.OnItemClickListener
{
    final TrackingActivity activity;

    StationClickListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick( AdapterView<?> adapterView, View view,
            int position, long id )
    {
        // Both conditions are needed; once any station is highlighted, a tap does nothing.
        if (activity.showStationLongPressHint
                && activity.adapter.highlightedPositions.isEmpty())
        {
            Toast.makeText(
                    activity.getApplicationContext(),
                    "Tip: Press & hold a station to reveal more info",
                    Toast.LENGTH_LONG ).show();
            // The show_station_long_press_hint preference is stored as false, and commit writes it
            // before returning; hideStationLongPressHint is then called on the activity.
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences( activity.getApplicationContext() );
            preferences
                    .edit()
                    .putBoolean(
                            activity.getString( R.string.show_station_long_press_hint ),
                            false ).commit();
            activity.hideStationLongPressHint();
        }
    }
}

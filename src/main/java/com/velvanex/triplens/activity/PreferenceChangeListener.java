/*
 * Applies changed preferences to the open tracking activity and its list adapter as they change.
 * For each handled key (measurement units, relative time, distance details) the value is read from
 * the preferences and copied to the adapter, and to the activity for the first two.
 * notifyDataSetChanged then redraws the visible rows. Any other key is ignored.
 */
package com.velvanex.triplens.activity;

import android.content.SharedPreferences;

import com.velvanex.triplens.R;

final class PreferenceChangeListener
    implements
      SharedPreferences.OnSharedPreferenceChangeListener
{
    final TrackingActivity activity;

    PreferenceChangeListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged( SharedPreferences preferences,
            String key )
    {
        // Keys are string resources, so each comparison resolves the resource first.
        if (key.equals( activity.getString( R.string.measurement_units ) ))
        {
            // A missing units value defaults to metric.
            String units = preferences
                    .getString(
                            activity.getString( R.string.measurement_units ),
                            activity.getString( R.string.unit_metric ) );
            if (units.equals( activity.getString( R.string.unit_metric ) ))
            {
                activity.distanceLabel = activity.getString( R.string.metric_distance_label );
                activity.distanceMultiplier = Float.parseFloat(
                        activity.getString( R.string.metric_distance_multiplier ) );
            }
            else if (units.equals( activity.getString( R.string.unit_imperial ) ))
            {
                activity.distanceLabel = activity.getString( R.string.imperial_distance_label );
                activity.distanceMultiplier = Float.parseFloat(
                        activity.getString( R.string.imperial_distance_multiplier ) );
            }
            // If the stored units match neither metric nor imperial, the previous label and
            // multiplier stay and are still copied to the adapter.
            activity.adapter.distanceLabel = activity.distanceLabel;
            activity.adapter.distanceMultiplier = activity.distanceMultiplier;
            activity.adapter.notifyDataSetChanged();
            activity.speedUnitsView.setText( activity.getSpeedUnitsLabel() );
        }
        else if (key.equals( activity.getString( R.string.use_relative_time ) ))
        {
            // Defaults to true when never set.
            activity.useRelativeTime = preferences
                    .getBoolean(
                            activity.getString( R.string.use_relative_time ),
                            true );
            activity.adapter.showRelativeTime = activity.useRelativeTime;
            activity.adapter.notifyDataSetChanged();
        }
        else if (key.equals( activity.getString( R.string.display_distance_details ) ))
        {
            // Defaults to false, and is kept only on the adapter, not on the activity.
            boolean showDetails = preferences
                    .getBoolean(
                            activity.getString( R.string.display_distance_details ),
                            false );
            activity.adapter.showDistanceDetails = showDetails;
            activity.adapter.notifyDataSetChanged();
        }
    }
}

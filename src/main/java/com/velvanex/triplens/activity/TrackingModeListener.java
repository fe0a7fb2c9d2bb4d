package com.velvanex.triplens.activity;

import android.preference.ListPreference;
import android.preference.Preference;

import com.velvanex.triplens.R;

/**
 * Listens for changes on tracking mode preference list and updates summary, also enabling or
 * disabling GPS polling interval based on selected tracking mode
 */
final class TrackingModeListener implements Preference.OnPreferenceChangeListener
{
    final PreferenceActivity activity;

    /** Constructs a new instance */
    TrackingModeListener(PreferenceActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // If newValue is not one of the entry values, the index is -1 and the entries lookup below
        // throws.
        final int index = ((ListPreference) preference).findIndexOfValue(newValue.toString());
        preference.setSummary(((ListPreference) preference).getEntries()[index]);

        // The GPS polling interval only applies in network-and-GPS mode, so it is disabled for
        // every other mode.
        final boolean isNetworkAndGps = newValue.equals
        (
            activity.getString(R.string.tracking_mode_network_and_gps)
        );

        final String gpsPollIntervalPrefKey =
            activity.getString(R.string.gps_request_interval);
        activity.findPreference(gpsPollIntervalPrefKey).setEnabled(isNetworkAndGps);

        // Returning true lets the preference store the new value.
        return true;
    }
}

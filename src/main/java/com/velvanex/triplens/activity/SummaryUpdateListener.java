/*
 * Keeps a list preference's summary in step with its new value. It finds the index of that value
 * among the entry values and shows the display entry at the same index as the summary.
 */
package com.velvanex.triplens.activity;

import android.preference.ListPreference;
import android.preference.Preference;

/** Listens for changes on preferences and updates summary */
final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener
{
    final PreferenceActivity activity;

    /** Constructs a new instance */
    SummaryUpdateListener(PreferenceActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        final int index = ((ListPreference) preference).findIndexOfValue(newValue.toString());
        preference.setSummary(((ListPreference) preference).getEntries()[index]);

        // Returning true lets the preference store the new value.
        return true;
    }
}

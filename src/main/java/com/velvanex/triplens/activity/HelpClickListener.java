/*
 * Handles a click on a preference by passing the activity to TrackingUtils.openPlayStoreListing.
 */
package com.velvanex.triplens.activity;

import android.preference.Preference;

import com.velvanex.triplens.util.TrackingUtils;

/** Listens for clicks on help preference */
final class HelpClickListener implements Preference.OnPreferenceClickListener
{
    final PreferenceActivity activity;

    /** Constructs a new instance */
    HelpClickListener(PreferenceActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        TrackingUtils.openPlayStoreListing(activity);
        // Returning true reports the click as handled, so no further click processing runs.
        return true;
    }
}

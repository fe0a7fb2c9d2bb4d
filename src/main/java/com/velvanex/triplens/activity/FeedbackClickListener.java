/*
 * Handles a click on a preference by building a feedback intent from the activity's application
 * context, wrapping it in a chooser titled "Send Feedback using", and starting that chooser from
 * the activity.
 */
package com.velvanex.triplens.activity;

import android.content.Intent;
import android.preference.Preference;

import com.velvanex.triplens.util.TrackingUtils;

/** Listens for clicks on feedback preference */
final class FeedbackClickListener implements Preference.OnPreferenceClickListener
{
    final PreferenceActivity activity;

    /** Constructs a new instance */
    FeedbackClickListener(PreferenceActivity activity)
    {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        final Intent emailIntent =
            TrackingUtils.createFeedbackIntent(activity.getApplicationContext());

        // The chooser asks the user each time which app should handle the feedback intent, instead
        // of launching a default one.
        final Intent chooserIntent = Intent.createChooser
        (
            emailIntent,
            "Send Feedback using"
        );

        activity.startActivity(chooserIntent);

        // Returning true marks the click as handled.
        return true;
    }
}

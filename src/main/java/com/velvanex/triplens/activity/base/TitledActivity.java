package com.velvanex.triplens.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velvanex.triplens.R;
import com.velvanex.triplens.service.TrackingService;

import java.util.Locale;

/**
 * Represents any activity having a custom title and subtitle displayed on action bar and can send
 * commands to tracking service
 */
public class TitledActivity extends SherlockFragmentActivity
{
    /** Text view to show title */
    private TextView titleView;

    /** Text view to show subtitle */
    private TextView subtitleView;

    /** Local broadcast manager for the activity */
    private LocalBroadcastManager broadcastManager;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The built-in title is hidden because the custom view below shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.generic_action_bar);
        titleView =
            (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
        subtitleView =
            (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtSubtitle);
        // Locale.ENGLISH keeps uppercasing the same on every device; some locales, such as
        // Turkish, map i differently.
        titleView.setText(getTitle().toString().toUpperCase(Locale.ENGLISH));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The cast requires this resource to be a bitmap. Repeat tiling fills the bar with the
        // pattern instead of stretching it.
        final BitmapDrawable drawable =
            (BitmapDrawable) getResources().getDrawable(R.drawable.diagonal_lines);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(drawable);

        // Local broadcasts only reach receivers inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The home button closes the activity; the item is still passed on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /** Starts tracking service with the specified action */
    public final void startTrackingService(String action)
    {
        final Intent serviceIntent = new Intent(this, TrackingService.class);
        serviceIntent.setAction(action);
        // Starts the service if it is not running; otherwise the running service receives the new
        // action.
        startService(serviceIntent);
    }

    /** Updates title text for the activity */
    public final void setTitleText(String title)
    {
        if (StringUtils.isNotBlank(title))
        {
            titleView.setText(title.toUpperCase(Locale.ENGLISH));
        }
        else
        {
            // With no usable title, the text is cleared instead of showing stale text.
            titleView.setText(null);
        }
    }

    /** Updates title text for the activity */
    public final void setTitleResource(int titleId)
    {
        setTitleText(getString(titleId));
    }

    /** Updates subtitle text for the activity */
    public final void setSubtitleText(String subtitle)
    {
        if (StringUtils.isNotBlank(subtitle))
        {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hiding the view leaves its old text in place, but it is not shown.
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses a dialog fragment found by the specified tag
     *
     * @return true if a dialog instance is found with the specified tag; otherwise false
     */
    public final boolean dismissDialogByTag(String dialogTag)
    {
        final DialogFragment dialogFragment = (DialogFragment)
            getSupportFragmentManager().findFragmentByTag(dialogTag);
        final boolean result;

        if (dialogFragment != null)
        {
            // Unlike dismiss, this does not throw after the state has been saved, but the
            // dismissal may be lost if that state is restored.
            dialogFragment.dismissAllowingStateLoss();
            result = true;
        }
        else
        {
            result = false;
        }

        return result;
    }

    /** @return true if a fragment is found with the specified tag */
    public final boolean hasDialog(String dialogTag)
    {
        return getSupportFragmentManager().findFragmentByTag(dialogTag) != null;
    }

    /** @see LocalBroadcastManager#registerReceiver */
    public final void registerLocalReceiver(BroadcastReceiver receiver, String action)
    {
        // Each call registers a new filter for a single action. Registering the same receiver
        // twice adds a second filter.
        broadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    /** @see LocalBroadcastManager#unregisterReceiver */
    public final void unregisterLocalReceiver(BroadcastReceiver receiver)
    {
        // Removes every filter registered for this receiver.
        broadcastManager.unregisterReceiver(receiver);
    }
}

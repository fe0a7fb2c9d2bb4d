/*
 * Handles messages for the tracking activity's handler. One message prompts the user to enable
 * internet while tracking still waits for a location. The other scrolls the station list to a
 * position, retrying until the row is visible. A message that is acted on returns true; a prompt
 * whose conditions no longer hold and any unknown message return false.
 */
package com.velvanex.triplens.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velvanex.triplens.dialog.EnableInternetDialog;
import com.velvanex.triplens.service.TrackingState;

final class TrackingMessageHandler
    implements
      Handler.Callback
{
    final TrackingActivity activity;

    TrackingMessageHandler(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage( Message message )
    {
        boolean result;

        switch (message.what)
        {
        case TrackingActivity.MSG_PROMPT_INTERNET:
            // Acts only if tracking is still waiting for a location and internet is unavailable
            // when the message is handled.
            if (activity.trackingStatus == TrackingState.WAITING_FOR_LOCATION
                    && !activity.connectivityChecker.isInternetAvailable())
            {
                // Suggest a way to get a faster location fix, either with a
                // toast or with a dialog
                if (!activity.connectivityChecker.isNetworkEnabled()
                        || (activity.connectivityChecker.isMobileDataEnabled() && activity.trackingPrefs
                                .isNetworkAndGpsMode()))
                {
                    // A toast is shown when the network is disabled, or when mobile data is
                    // enabled in network-and-GPS mode; in every other case the
                    // EnableInternetDialog is shown.
                    Toast.makeText(
                            activity.getApplicationContext(),
                            "Enable internet for a speedier location fix",
                            Toast.LENGTH_LONG ).show();
                }
                else
                {
                    EnableInternetDialog
                            .newInstance()
                            .show(
                                    activity.getSupportFragmentManager(),
                                    EnableInternetDialog.TAG );
                }
                // Runs after either the toast or the dialog.
                activity.afterLocationPrompt();
                result = true;
            }
            else
            {
                result = false;
            }
            break;

        case TrackingActivity.MSG_SCROLL_INTO_VIEW:
            // Receives a message to scroll to the provided position, but also
            // handles the off-chance when that position is not yet loaded in
            // the adapter's view
            int scrollPosition = message.arg1;
            // setSelection moves the list to the row even when it is not yet laid out.
            activity.listView.setSelection( scrollPosition );
            if (!activity.isPositionVisible( scrollPosition ))
            {
                // A handled Message is recycled after dispatch, so a fresh copy with the same what
                // and arg1 is sent; the check repeats every 1000 ms until the row is visible.
                Message newMessage = Message.obtain();
                newMessage.copyFrom( message );
                activity.handler.sendMessageDelayed(
                        newMessage,
                        1000 );
            }
            result = true;
            break;

        default:
            result = false;
            break;
        }
        return result;
    }
}

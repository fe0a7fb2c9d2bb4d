/*
 * Handler callback that runs a message's Runnable and then stamps the owning ThrottledHandler with
 * the time of that run.
 */
package com.velvanex.triplens.util;

import android.os.Handler;
import android.os.Message;

final class ThrottleCallback implements Handler.Callback
{
    final ThrottledHandler owner;
    
    ThrottleCallback(ThrottledHandler owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final boolean handleMessage(Message msg)
    {
        Runnable runnable = msg.getCallback();
        runnable.run();
        // Set after the Runnable returns, so the stamp marks the end of the run.
        owner.lastRunTime = System.currentTimeMillis();
        return true;
    }
}

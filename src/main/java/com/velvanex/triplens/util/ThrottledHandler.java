package com.velvanex.triplens.util;

import android.os.Handler;

/**
 * Runs posted callbacks and remembers when the last one ran.
 */
public class ThrottledHandler
{
    public static final String TAG = ThrottledHandler.class.getSimpleName();
    
    private Handler handler;
    /**
     * Null until the first callback has run.
     */
    Long lastRunTime;
    private long delayMillis;
    
    /**
     * The Handler binds to the calling thread's Looper, so construction needs a thread that has
     * one.
     */
    public ThrottledHandler()
    {
        super();
        
        handler = new Handler(new ThrottleCallback(this));
        
        delayMillis = 750;
    }
    
}

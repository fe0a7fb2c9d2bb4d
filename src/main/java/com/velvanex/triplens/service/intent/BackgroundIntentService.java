/*
 * Base service that handles start requests on its own background thread, one at a time and in
 * arrival order. onCreate starts a HandlerThread and puts a ServiceHandler on its looper. Each
 * onStartCommand then wraps the intent and its start id in a Message, which the handler later
 * passes to onHandleIntent.
 */
package com.velvanex.triplens.service.intent;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundIntentService extends Service {
    public abstract void onHandleIntent(Intent intent, int startId);
    private String threadName;
    private volatile ServiceHandler handler;
    private boolean redeliverIntent;
    private volatile Looper looper;
    public BackgroundIntentService(String name) {
        threadName = name;
    }

    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY lets the system leave a killed service stopped until it is started
        // again.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public void onDestroy() {
        // Quitting the looper ends the worker thread, and messages still queued are discarded.
        looper.quit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }


}

/*
 * Delivers queued start requests to BackgroundIntentService on the looper it is given. Each
 * Message carries the Intent in obj and the start id in arg1, as onStart packs them.
 */
package com.velvanex.triplens.service.intent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class ServiceHandler extends Handler {

    final BackgroundIntentService service;

    public ServiceHandler(BackgroundIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        service.onHandleIntent(intent, msg.arg1);
    }

}

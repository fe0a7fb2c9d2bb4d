/*
 * Binder that hands bound clients the TrackingService instance directly, for in-process binding.
 */
package com.velvanex.triplens.service;

import android.os.Binder;

public final class LocalBinder extends Binder {

    public final TrackingService service;

    public LocalBinder(TrackingService service) {
        super();
        this.service = service;
    }
}

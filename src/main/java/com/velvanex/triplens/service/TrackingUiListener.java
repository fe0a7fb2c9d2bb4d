/*
 * Callbacks that report tracking errors, starts and stops to a listener.
 */
package com.velvanex.triplens.service;

public interface TrackingUiListener {
    void onTrackingError();

    void onTrackingStarted();

    void onTrackingStopped();
}

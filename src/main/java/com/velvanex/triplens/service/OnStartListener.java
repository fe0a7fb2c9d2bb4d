/*
 * Declares a single no-argument callback, invoked as onStart, for start notifications.
 */
package com.velvanex.triplens.service;

public interface OnStartListener {
    void onStart();
}

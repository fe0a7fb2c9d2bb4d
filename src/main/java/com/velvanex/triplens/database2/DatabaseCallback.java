/*
 * Callbacks that report a database copy starting or finishing, or setup not being needed.
 */
package com.velvanex.triplens.database2;

public interface DatabaseCallback {
    void onCopyStart();
    void onCopyComplete();
    void onSetupNotRequired();
}

/*
 * Prepares the trip database when it receives ACTION_SETUP_DB_IF_REQUIRED. A lazily created
 * TripDatabaseHelper gets a SetupStatusListener so each outcome is broadcast, and the database is
 * opened and closed once. The helper's created and upgraded flags, together with whether the file
 * existed, then pick one path: copy a fresh database, delete and recopy it and then migrate saved
 * trips, or report that no setup is needed. A setup-lock preference is set before each copy and
 * cleared after it, so an interrupted copy is redone on the next run.
 */
package com.velvanex.triplens.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database2.TripDatabaseHelper;
import com.velvanex.triplens.util.TrackerManager;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class DbSetupService extends IntentService {
    private static final String TAG = DbSetupService.class.getSimpleName();
    private TripDatabaseHelper dbHelper;

    public DbSetupService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean databaseReady = false;
        String action = intent.getAction();
        // Other actions do nothing. Because equals is called on the action, an intent without one
        // throws.
        if (action.equals("ACTION_SETUP_DB_IF_REQUIRED")) {
            if (dbHelper == null) {
                this.dbHelper = new TripDatabaseHelper(this);
            }
            TripDatabaseHelper helper = this.dbHelper;
            helper.callback = new SetupStatusListener(this);
            // Existence is read before getReadableDatabase runs, so it reflects the file as it was
            // before this run opened it.
            boolean exists = helper.context.getDatabasePath(helper.databaseName).exists();
            helper.getReadableDatabase().close();
            // the lock is still set when an earlier setup did not finish
            if (PreferenceManager.getDefaultSharedPreferences(helper.context)
                    .getBoolean(helper.context.getString(R.string.db_setup_lock_on), false)) {
                // The partial database is removed and the flags are forced so that the fresh-copy
                // branch runs, because databaseReady stays false here.
                helper.context.deleteDatabase(helper.databaseName);
                helper.created = true;
                helper.upgraded = false;
            } else {
                databaseReady = exists;
            }
            if (helper.created && !databaseReady) {
                if (helper.callback != null) {
                    helper.callback.onCopyStart();
                }
                try {
                    // If copyDatabase fails, the lock is never cleared, so the next run deletes
                    // the database and copies it again.
                    helper.setSetupLocked(true);
                    helper.copyDatabase();
                    helper.getWritableDatabase().close();
                    helper.setSetupLocked(false);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (helper.callback != null) {
                    helper.callback.onCopyComplete();
                }
            } else if (helper.upgraded) {
                if (helper.callback != null) {
                    helper.callback.onCopyStart();
                }
                try {
                    helper.setSetupLocked(true);
                    helper.context.deleteDatabase(helper.databaseName);
                    helper.copyDatabase();
                    helper.getWritableDatabase().close();
                    helper.setSetupLocked(false);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                TrackerManager.getInstance(helper.context).sendEvent("Upgrade", "successful_db_copy", "Successful DB Copy", null);
                try {
                    // A failed migration is only logged; the copy stands and onCopyComplete is
                    // still sent.
                    helper.tripDao.upgradeTrips(helper.trips);
                    TrackerManager.getInstance(helper.context)
                            .sendEvent("Upgrade", "successful_db_upgrade", "Successful DB Upgrade", Long.valueOf(helper.trips.size()));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (helper.callback != null) {
                    helper.callback.onCopyComplete();
                }
            } else if (helper.callback != null) {
                helper.callback.onSetupNotRequired();
            }
            helper.close();
        }
    }
}

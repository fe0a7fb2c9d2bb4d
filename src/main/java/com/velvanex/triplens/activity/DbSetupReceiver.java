/*
 * Reacts to database-setup status broadcasts for HomeActivity. Statuses 1 and 2 show the setup
 * progress view. Status 3 hides it and then, like status 4, tells the activity the database is
 * ready and asks the tracking service for the loaded trip's status.
 */
package com.velvanex.triplens.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DbSetupReceiver extends BroadcastReceiver {

	DbSetupReceiver(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	final HomeActivity homeActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("DB_SETUP_STATUS")) {
			// A status of 0, or any value other than 1 to 4, matches no case and changes nothing.
			switch (intent.getIntExtra("DB_SETUP_STATUS", 0)) {
			case 1:
				homeActivity.dbSetupProgress.setVisibility(View.VISIBLE);
				break;

			case 2:
				homeActivity.dbSetupProgress.setVisibility(View.VISIBLE);
				break;

			case 3:
				homeActivity.dbSetupProgress.setVisibility(View.GONE);
				// fall through

			case 4:
				homeActivity.onDatabaseReady();
				homeActivity.startTrackingService("ACTION_BROADCAST_LOADED_TRIP_STATUS");
				break;
			}
		}
	}
}

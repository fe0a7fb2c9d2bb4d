/*
 * Turns DbSetupService's database callbacks into local broadcasts with action
 * ACTION_DB_SETUP_STATUS_BROADCAST and an integer DB_SETUP_STATUS extra: 1 when a copy starts, 3
 * when it completes and 4 when no setup is needed. Receivers can tell the phases apart only by
 * that number, and LocalBroadcastManager keeps the broadcasts inside the app process.
 */
package com.velvanex.triplens.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velvanex.triplens.database2.DatabaseCallback;

final class SetupStatusListener implements DatabaseCallback {
	private final DbSetupService service;

	SetupStatusListener(DbSetupService service) {
		this.service = service;
	}

	@Override
	public final void onCopyStart() {
		Intent intent = new Intent("ACTION_DB_SETUP_STATUS_BROADCAST");
		intent.putExtra("DB_SETUP_STATUS", 1);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	@Override
	public final void onCopyComplete() {
		Intent intent = new Intent("ACTION_DB_SETUP_STATUS_BROADCAST");
		intent.putExtra("DB_SETUP_STATUS", 3);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	@Override
	public final void onSetupNotRequired() {
		Intent intent = new Intent("ACTION_DB_SETUP_STATUS_BROADCAST");
		intent.putExtra("DB_SETUP_STATUS", 4);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}
}

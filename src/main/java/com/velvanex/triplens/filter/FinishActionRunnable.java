/*
 * Ends the fragment's action mode; TrainLoaderCallbacks posts it instead of finishing inside
 * onLoadFinished.
 */
package com.velvanex.triplens.filter;

final class FinishActionRunnable implements Runnable {
	private final TrainLoaderCallbacks callbacks;

	FinishActionRunnable(TrainLoaderCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		callbacks.fragment.actionMode.finish();
	}
}

/*
 * Receives the filter screen's outcome: an applied itinerary, a cancel or a dismissal.
 */
package com.velvanex.triplens.filter;

import com.velvanex.triplens.transfer.Itinerary;

public interface FilterListener {
	void onFilterApplied(Itinerary itinerary);
	void onFilterCancelled();
	void onFilterDismissed();
}

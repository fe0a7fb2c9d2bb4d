/*
 * Bundle keys, through name(), for the two stations passed to loader 1.
 */
package com.velvanex.triplens.filter;

enum StationKey {
	STATION_FROM,
	STATION_TO
}

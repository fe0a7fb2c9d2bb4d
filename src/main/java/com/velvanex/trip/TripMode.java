/*
 * Trip modes; only STANDARD and MAKESHIFT stamp a new Trip's start time.
 */
package com.velvanex.trip;

public enum TripMode {
	STANDARD,
	MAKESHIFT,
	RAW
}

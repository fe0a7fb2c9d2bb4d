/*
 * Final class with no fields or methods, which cannot be subclassed.
 */
package com.velvanex.triplens.model.base;

public final class TripMarker {
}

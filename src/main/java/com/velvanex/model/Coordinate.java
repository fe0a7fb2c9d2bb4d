package com.velvanex.model;

import java.io.Serializable;

/**
 * A location on Earth, given by its (latitude, longitude) coordinate geo-location.
 */
public abstract class Coordinate implements Serializable {

    /**
     * Initialization.
     * @param latitude the latitude of this coordinate
     * @param longitude the longitude of this coordinate
     */
    protected Coordinate(double latitude, double longitude) {
        // Stored as given, in degrees; GeoUtils converts them to radians.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Retrieves the latitude of this coordinate.
     * @return latitude of this coordinate
     */
    public final double getLatitude() {
        return this.latitude;
    }

    /**
     * Retrieves the longitude of this coordinate.
     * @return longitude of this coordinate
     */
    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Latitude.
     */
    protected double latitude;

    /**
     * Longitude.
     */
    protected double longitude;
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// doubleToLongBits keeps the hash consistent with equals: NaN matches itself, and 0.0
		// differs from -0.0.
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64-bit pattern into 32 bits, as Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check keeps equals symmetric across subclasses, so instances of
		// different subclasses are never equal.
		if (getClass() != obj.getClass())
			return false;
		Coordinate other = (Coordinate) obj;
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude))
			return false;
		return true;
	}
}

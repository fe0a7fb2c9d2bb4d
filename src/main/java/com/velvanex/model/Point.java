package com.velvanex.model;

/**
 * A 2D point on Earth, given by its (latitude, longitude) coordinate geo-location.
 */
public class Point extends Coordinate {

    /**
     * Initialization.
     *
     * @param latitude  latitude
     * @param longitude longitude
     */
    public Point(double latitude, double longitude) {
        // Coordinate.equals compares exact classes, so a Point never equals a Stop or a
        // ScoredPoint at the same location.
        super(latitude, longitude);
    }
}

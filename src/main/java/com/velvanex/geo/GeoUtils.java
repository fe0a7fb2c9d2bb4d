package com.velvanex.geo;

import com.velvanex.model.Coordinate;

/**
 * Geo-related utility methods.
 */
public final class GeoUtils {

    /**
     * Haversine formula; the result is in meters.
     */
    private static float haversineMeters(double latitudeA, double longitudeA,
                                         double latitudeB, double longitudeB) {
        // Inputs are in degrees; the deltas and both latitudes for the cosines are converted to
        // radians.
        double latitudeDelta = Math.toRadians(latitudeB - latitudeA);
        double longitudeDelta = Math.toRadians(longitudeB - longitudeA);
        double sinLatitude = Math.sin(latitudeDelta / 2);
        double sinLongitude = Math.sin(longitudeDelta / 2);
        // d is the haversine of the central angle, sin²(Δlat/2) +
        // cos(latA)·cos(latB)·sin²(Δlon/2), and lies between 0 and 1. The atan2 form doubled gives
        // the angle, which is then scaled by a radius of about 6,371,001 m. One degree of latitude
        // comes to about 111,195 m. The float result resolves to about 1 m at 10,000 km.
        double d = Math.pow(sinLatitude, 2)
                + Math.pow(sinLongitude, 2) * Math.cos(Math.toRadians(latitudeA)) * Math.cos(Math.toRadians(latitudeB));
        // Earth radius in meters
        return (float) (Math.atan2(Math.sqrt(d), Math.sqrt(1 - d)) * 2 * 6.3710009E06);
    }

    /**
     * Computes the approximate distance in meters between two
     * coordinates A and B.
     * <p/>
     * [haversine formula]
     *
     * @param coordinateA first coordinate
     * @param coordinateB second coordinate
     * @return approximate distance in meters between (A, B)
     */
    public static float distanceMeters(Coordinate coordinateA,
                                       Coordinate coordinateB) {
        // Coordinates are taken in degrees.
        return haversineMeters(coordinateA.getLatitude(),
                coordinateA.getLongitude(),
                coordinateB.getLatitude(),
                coordinateB.getLongitude());
    }

    /**
     * Computes the approximate distance in meters between two
     * locations on Earth, given by (latitude, longitude) pairs,
     * A and B.
     * <p/>
     * [haversine formula]
     *
     * @param latitudeA  latitude of the 1st location A
     * @param longitudeA longitude of the 1st location A
     * @param latitudeB  latitude of the 2nd location B
     * @param longitudeB longitude of the 2nd location B
     * @return approximate distance in meters between (A, B)
     */
    public static float distanceMeters(double latitudeA, double longitudeA,
                                       double latitudeB, double longitudeB) {
        return haversineMeters(latitudeA, longitudeA, latitudeB, longitudeB);
    }
}

/*
 * Measures the distance in meters from an origin to each stop of a route, indexing it per stop and
 * sorted by distance to find the nearest stop.
 */
package com.velvanex.model;

import com.velvanex.geo.GeoUtils;
import com.velvanex.route.Route;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Recording of a list of points sorted by distance between
 * them to a reference point.
 */
public final class PointIndex {
	
	public Map<Stop, Float> distanceByPoint;
	public TreeMap<Float, Stop> pointsByDistance;
	public Stop nearest;
	public float nearestDistance;
	public Point origin;
	
	public PointIndex(Point origin, Route points) {
		
		distanceByPoint = new HashMap<Stop, Float>();
		pointsByDistance = new TreeMap<Float, Stop>();
		
		for (Stop pt : points) {
			
			float distanceMeters = GeoUtils.distanceMeters(origin, pt);
			// Equal distances share a TreeMap key, so the later stop replaces the earlier one.
			pointsByDistance.put(distanceMeters, pt);
			distanceByPoint.put(pt, distanceMeters);
		}
		
		// An empty route throws NoSuchElementException here.
		nearest = pointsByDistance.get(pointsByDistance.firstKey());
		nearestDistance = pointsByDistance.firstKey();
		this.origin = origin;		
	}
}

/*
 * A Point that also carries a mutable float weight.
 */
package com.velvanex.model;

public final class ScoredPoint extends Point{

	public float weight;

	public ScoredPoint(double latitude, double longitude, float weight) {
		super(latitude, longitude);
		this.weight = weight;
	}	
}

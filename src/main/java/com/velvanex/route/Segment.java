/*
 * Holds one leg between two stops, its length from GeoUtils.distanceMeters, and the near, mid and
 * far radii that Route fills in. Position tests use distances to both ends: projectionAlong places
 * a point along the leg and perpendicularDistance gives its offset from it. Equality and hashing
 * use only the two end stops, so length and radii are ignored.
 */
package com.velvanex.route;

import com.velvanex.model.Coordinate;
import com.velvanex.model.Point;
import com.velvanex.model.Stop;
import com.velvanex.geo.GeoUtils;

import java.io.Serializable;

public class Segment implements Serializable {

	public Stop start;
	public Stop end;
	// Distance between end points of segment
	public float length;
	public float radiusNear;
	public float radiusMid;
	public float radiusFar;
	
	public Segment(Stop start, Stop end) {
		super();
		this.start = start;
		this.end = end;
		this.length = GeoUtils.distanceMeters(start, end);
		assert length > 0;
	}

	public final float perpendicularDistance(Point point) {

		final float ap = GeoUtils.distanceMeters(start, point);
		final double rp = projectionAlong(point);
		final double aSquare = Math.pow(ap, 2);
		final double rSquare = Math.pow(rp, 2);
		// Pythagoras: the offset is the remaining leg of the right triangle whose hypotenuse is
		// the distance to start.
		return (float) Math.sqrt(aSquare - rSquare);
	}

	public final float projectionAlong(Coordinate point) {
		final float ap = GeoUtils.distanceMeters(start, point);
		final float bp = GeoUtils.distanceMeters(end, point);
		final float ab = length;
		
		final double aSquare = Math.pow(ap, 2);
		final double bSquare = Math.pow(bp, 2);
		final double abSquare = Math.pow(ab, 2);
		// Law of cosines, e.g. length 100, 60 from start and 80 from end gives (10000 + 3600 −
		// 6400) / 200 = 36; negative before start, above length past end.
		return (float) ((abSquare + aSquare - bSquare) / (2 * ab));
	}

	public final float startRadius() {
		return start.distanceChangeRadius * 1.5f;
	}
	
	public final float endRadius() {
		return end.distanceChangeRadius * 1.5f;
	}
	
	@Override
	public int hashCode() {
		final int prime=31;
		int result=1;
		result=prime*result+((end==null)?0:end.hashCode());
		result=prime*result+((start==null)?0:start.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this==obj) {
			return true;
		}
		if(obj==null) {
			return false;
		}
		if(getClass()!=obj.getClass()) {
			return false;
		}
		Segment other=(Segment)obj;
		if(end==null) {
			if(other.end!=null) {
				return false;
			}
		}
		else if(!end.equals(other.end)) {
			return false;
		}
		if(start==null) {
			if(other.start!=null) {
				return false;
			}
		}
		else if(!start.equals(other.start)) {
			return false;
		}
		return true;
	}
}

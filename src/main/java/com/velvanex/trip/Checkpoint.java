/*
 * Pairs a stop with its state, optional reached and crossed times, and a distance along the route
 * with its accuracy. Identity rests on stop and state alone, and BY_DISTANCE orders checkpoints by
 * ascending distanceAlongRoute.
 */
package com.velvanex.trip;

import com.velvanex.model.CheckpointState;
import com.velvanex.model.Stop;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Specific points during the journey at which the state of a journey is 
 * determined, such as progress made, programmed stops, pre-scheduled stops 
 * etc.
 */
public final class Checkpoint implements Serializable {
	
	public Stop stop;
	public CheckpointState state;
	public Long reachedTime;
	public Long crossedTime;
	public Float distanceAlongRoute;
	public Float distanceAccuracy;
	
	/**
	 * Casts both arguments to Checkpoint and calls compareTo on distanceAlongRoute, so a null
	 * distance there throws NullPointerException.
	 */
	public static final Comparator BY_DISTANCE = new DistanceComparator();
	
	public Checkpoint(Stop stop, CheckpointState state, Long reachedTime,
			Long crossedTime, Float distanceAlongRoute, Float distanceAccuracy) {
		
		this.stop = stop;
		this.state = state;
		this.reachedTime = reachedTime;
		this.crossedTime = crossedTime;
		this.distanceAlongRoute = distanceAlongRoute;
		this.distanceAccuracy = distanceAccuracy;
	}

	/**
	 * Times and distances are left out, so checkpoints for the same stop and state are equal and
	 * hash alike; a null stop hashes as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((stop == null) ? 0 : stop.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Checkpoint other = (Checkpoint) obj;
		if (state != other.state)
			return false;
		if (stop == null) {
			if (other.stop != null)
				return false;
		} else if (!stop.equals(other.stop))
			return false;
		return true;
	}
			
}

/*
 * Records a journey as an ordered list of checkpoints built through addCheckpoint, which also
 * tracks a subset of active ones and the latest active checkpoint. Completion queries read only
 * the state of the final checkpoint added, while getNextCheckpoint picks the active checkpoint
 * with the smallest distanceAlongRoute. Progress combines the caller-set distanceTravelled and
 * totalDistance fields. Equality covers the checkpoints, last checkpoint, distances, start time
 * and mode.
 */
package com.velvanex.trip;

import com.velvanex.model.CheckpointState;
import com.velvanex.model.Stop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trip/journey taken by a user. Contains the checkpoints that will be
 * encountered at some point during the journey. Methods provided are used to 
 * change the state or status of the journey. 
 */
public final class Trip implements Serializable {
	
	/**
	 * Every checkpoint in call order; activeCheckpoints holds only those added in an active state,
	 * and lastCheckpoint the most recent of these.
	 */
	public List<Checkpoint> checkpoints;
	public List<Checkpoint> activeCheckpoints;
	public Checkpoint lastCheckpoint;
	
	public TripMode mode;
	public Float totalDistance;	
	public Float distanceTravelled;
	public Long startTime;
	
	
	/**
	 * Stamps startTime with the current clock for STANDARD and MAKESHIFT; for RAW it stays null.
	 */
	public Trip(TripMode mode) {
		
		checkpoints = new ArrayList<Checkpoint>();
		
		if (mode == TripMode.STANDARD || mode == TripMode.MAKESHIFT) {
			startTime = System.currentTimeMillis();
		}
		activeCheckpoints = new ArrayList<Checkpoint>();
		this.mode = mode;
	}
	
	/**
	 * Runs the one-argument constructor first, then overwrites startTime, so the given value, even
	 * null, replaces any clock stamp.
	 */
	public Trip(TripMode mode, Long startTime) {
		this(mode);
		this.startTime = startTime;		
	}
	
	/**
	 * distanceRemaining is stored as the checkpoint's distanceAlongRoute and
	 * distanceAccuracy as its distanceAccuracy. Every checkpoint is appended to checkpoints in
	 * call order. Those in the NEXT, APPROACHING, REACHED, NEARBY or POTENTIALLY_REACHED states
	 * also go into activeCheckpoints and become lastCheckpoint.
	 */
	public Checkpoint addCheckpoint(Stop stop, CheckpointState state, 
			Long reachedTime, Long crossedTime, Float distanceRemaining, Float distanceAccuracy) {
		
		Checkpoint cp = new Checkpoint(stop, state, reachedTime, crossedTime,
				distanceRemaining, distanceAccuracy);
		
		if (state == CheckpointState.NEXT || state == CheckpointState.APPROACHING 
				|| state == CheckpointState.REACHED || state == CheckpointState.NEARBY
				|| state == CheckpointState.POTENTIALLY_REACHED) {
			activeCheckpoints.add(cp);
			lastCheckpoint = cp;													
		}
		
		checkpoints.add(cp);
			
		return cp;		
	}
	
	public Checkpoint addCheckpoint(Stop stop, CheckpointState state, 
			Long reachedTime, Long crossedTime, Float distanceRemaining) {
		// Passes null, so the checkpoint's distanceAccuracy stays null.
		return addCheckpoint(stop, state, reachedTime, crossedTime,
				distanceRemaining, null);
	}
	
	/**
	 * Judges by the last checkpoint added only; on an empty trip the get throws
	 * IndexOutOfBoundsException, as in isReached and isCrossed.
	 */
	public boolean isComplete() {
		CheckpointState state = checkpoints.get(checkpoints.size() - 1).state;
		return state == CheckpointState.REACHED || state == CheckpointState.CROSSED;
	}
	
	public boolean isReached() {
		return checkpoints.get(checkpoints.size() - 1).state == CheckpointState.REACHED;
	}
	
	public boolean isCrossed() {
		return checkpoints.get(checkpoints.size() - 1).state == CheckpointState.CROSSED;
	}

	/**
	 * Scales progress to 0..10000 while incomplete, e.g. 250 travelled of 1000 total gives 2500;
	 * both Float fields are unboxed then, so they must be set. A complete trip always gives 10000.
	 */
	public float getProgress() {
		return !isComplete() ? 10000 * (distanceTravelled / totalDistance) : 10000;
	}
	
	/**
	 * Converts to percent: 2500 becomes 25.0.
	 */
	public float getProgressPercent() {
		return getProgress() / 10000 * 100; 
	}
	
	/**
	 * Linear scan over all checkpoints that stops at the first one in the given state.
	 */
	public boolean hasState(CheckpointState state) {
		boolean hasState = false;
		
		for (Checkpoint cp : checkpoints) {
			if (cp.state == state) {				
				hasState = true;
				break;
			}
		}
		
		return hasState;
	}
	
	/**
	 * Uses Checkpoint.equals, so it finds the first checkpoint with the same stop and state, not
	 * necessarily the same object.
	 */
	public int indexOf(Checkpoint checkpoint) {
		return checkpoints.indexOf(checkpoint);
	}
	
	/**
	 * Compares with Stop.equals, which checks coordinates and index; gives the first match or
	 * null.
	 */
	public Checkpoint findCheckpoint(Stop currentLocation) {
		Checkpoint checkpoint = null;
		for (Checkpoint cp : checkpoints) {
			if (cp.stop.equals(currentLocation)) {
				checkpoint = cp;
				break;
			}
		}
		return checkpoint;
	}

	/**
	 * Sorts a copy so activeCheckpoints keeps its order, then takes the smallest
	 * distanceAlongRoute; the stable sort keeps the earliest-added on ties. Null distances make
	 * the comparator throw.
	 */
	public Checkpoint getNextCheckpoint() {
		Checkpoint nextCheckpoint = null;
		if (activeCheckpoints != null && !activeCheckpoints.isEmpty()) {
			List<Checkpoint> sortedCheckpoint = new ArrayList<Checkpoint>(activeCheckpoints);
			Collections.sort(sortedCheckpoint, Checkpoint.BY_DISTANCE);
			nextCheckpoint = sortedCheckpoint.get(0);
		}
		return nextCheckpoint;
	}

	/**
	 * activeCheckpoints is left out of both hashCode and equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((distanceTravelled == null) ? 0 : distanceTravelled.hashCode());
		result = prime * result + ((checkpoints == null) ? 0 : checkpoints.hashCode());
		result = prime * result + ((lastCheckpoint == null) ? 0 : lastCheckpoint.hashCode());
		result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
		result = prime * result + ((totalDistance == null) ? 0 : totalDistance.hashCode());
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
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
		Trip other = (Trip) obj;
		if (distanceTravelled == null) {
			if (other.distanceTravelled != null)
				return false;
		} else if (!distanceTravelled.equals(other.distanceTravelled))
			return false;
		if (checkpoints == null) {
			if (other.checkpoints != null)
				return false;
		} else if (!checkpoints.equals(other.checkpoints))
			return false;
		if (lastCheckpoint == null) {
			if (other.lastCheckpoint != null)
				return false;
		} else if (!lastCheckpoint.equals(other.lastCheckpoint))
			return false;
		if (startTime == null) {
			if (other.startTime != null)
				return false;
		} else if (!startTime.equals(other.startTime))
			return false;
		if (totalDistance == null) {
			if (other.totalDistance != null)
				return false;
		} else if (!totalDistance.equals(other.totalDistance))
			return false;
		if (mode != other.mode)
			return false;
		return true;
	}


}

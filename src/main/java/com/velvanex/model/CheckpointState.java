package com.velvanex.model;

/**
 * Trip treats NEXT, APPROACHING, REACHED, NEARBY and POTENTIALLY_REACHED as active. It counts a
 * trip as complete when the last checkpoint is REACHED or CROSSED.
 */
public enum CheckpointState {	
	
	//Raw data waiting for processing
	RAW,
	
	//Within the specified proximity
	NEARBY,
	
	//Some checkpoints ahead to reach
	UPCOMING,
	
	//The immediate next stop or stop after next
	NEXT,
	
	//Alerted for reaching checkpoint (time/circle) and reach soon
	APPROACHING,
	
	//Arrival at destination OR on the way to arrive at destination
	REACHED,
	
	CROSSED,
	
	//Potentially arrived at a point before correct destination
	POTENTIALLY_REACHED
}

/*
 * A Station like BaseStation but without stationReachingTime. Its eight boxed fields start null,
 * so an absent value can be told apart from zero.
 */
package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Station;

public final class StationDetail implements Station {
    public Long id;
    public Integer stopNumber;
    public Long tripId;
    public Long stationId;
    public String stationState;
    public Long stationCrossingTime;
    public Float stationDistance;
    public Float stationDistanceAccuracy;
}

package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Station;

/**
 * This has no distance accuracy field, but an approximate-distance flag that can be null.
 */
public final class StationEntity implements Station {
    public Long id;
    public Integer stopNumber;
    public Long tripId;
    public Long stationId;
    public String stationState;
    public Long stationCrossingTime;
    public Float stationDistance;
    public Boolean stationDistanceApprox;
}

package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Station;

/**
 * This has latitude but no longitude field, plus an open flag that can be null.
 */
public final class StationEntity implements Station {
    public Long id;
    public Integer zone;
    public Long routeId;
    public Long startTime;
    public String name;
    public Long endTime;
    public Float latitude;
    public Boolean open;
}

package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Station;

/**
 * All fields are boxed, so NULL columns can be stored as null.
 */
public final class StationSummary implements Station {
    public Long id;
    public Integer zone;
    public Long routeId;
    public Long startTime;
    public String name;
    public Long endTime;
    public Float latitude;
    public Float longitude;
}

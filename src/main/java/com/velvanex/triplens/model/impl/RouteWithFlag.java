package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Route;

/**
 * This has the same fields as BaseRoute, plus an active flag that can be null.
 */
public final class RouteWithFlag implements Route {
    public Long id;
    public String code;
    public Long stationId;
    public Long startTime;
    public Long endTime;
    public String name;
    public Long duration;
    public Float latitude;
    public Float longitude;
    public Boolean active;
}

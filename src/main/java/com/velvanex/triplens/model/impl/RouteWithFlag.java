package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Route;

/**
 * This has the same fields as BaseRoute, plus a cached flag that can be null.
 */
public final class RouteWithFlag implements Route {
    public Long id;
    public String progressType;
    public Long stationFromId;
    public Long stationToId;
    public Long modifyTime;
    public String name;
    public Long progressTime;
    public Float distanceTravelled;
    public Float routeLength;
    public Boolean cached;
}

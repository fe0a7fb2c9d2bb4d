/*
 * A Route with the same nine boxed fields as BaseRoute. Each starts null, so an unset value stays
 * null rather than zero.
 */
package com.velvanex.triplens.model.impl;

import com.velvanex.triplens.model.base.Route;

public final class RouteEntity implements Route {
    public Long id;
    public String progressType;
    public Long stationFromId;
    public Long stationToId;
    public Long modifyTime;
    public String name;
    public Long progressTime;
    public Float distanceTravelled;
    public Float routeLength;
}

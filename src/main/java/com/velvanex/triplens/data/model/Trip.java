/*
 * Groups a route, its stops as a raw List and a version number, all passed to the constructor and
 * left public.
 */
package com.velvanex.triplens.data.model;

import com.velvanex.triplens.model.base.Route;

import java.util.List;

public final class Trip {

    public Route route;
    public List stops;
    public int version;

    public Trip(int version, Route route, List stops) {
        this.route = route;
        this.stops = stops;
        this.version = version;
    }
}

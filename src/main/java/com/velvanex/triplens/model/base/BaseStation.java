package com.velvanex.triplens.model.base;

/**
 * All fields are boxed, so NULL columns can be stored as null.
 */
public final class BaseStation implements Station {
    public Long id;
    public Integer zone;
    public Long routeId;
    public Long startTime;
    public String name;
    public Long endTime;
    public Long sequence;
    public Float latitude;
    public Float longitude;
}

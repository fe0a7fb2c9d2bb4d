package com.velvanex.triplens.model.base;

/**
 * All fields are boxed, so NULL columns can be stored as null.
 */
public final class BaseRoute implements Route {
    public Long id;
    public String code;
    public Long stationId;
    public Long startTime;
    public Long endTime;
    public String name;
    public Long duration;
    public Float latitude;
    public Float longitude;
}

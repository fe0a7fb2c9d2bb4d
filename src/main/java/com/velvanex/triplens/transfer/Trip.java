package com.velvanex.triplens.transfer;

import java.io.Serializable;
import java.util.List;

/**
 * A saved trip as the store, the tracking service and the screens hand it to each other: its
 * stations in trip order.
 */
public final class Trip implements Serializable {
    public long id;
    public String name;
    public List<Place> stops;
    public long modifyTime;

    public Trip(long id, String name, List<Place> stops, long modifyTime) {
        this.id = id;
        this.name = name;
        this.stops = stops;
        this.modifyTime = modifyTime;
    }
}

package com.velvanex.triplens.transfer;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if every element in stops is serializable too.
 */
public final class TripInfo implements Serializable {
    public long id;
    public String title;
    public String description;
    public List stops;

    public TripInfo(long id, String title, String description, List stops) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.stops = stops;
    }
}

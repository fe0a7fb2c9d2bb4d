/*
 * Serializable trip record with an id, name, number and raw stops list. The constructor keeps the
 * same list object it is given.
 */
package com.velvanex.triplens.transfer;

import java.io.Serializable;
import java.util.List;

public final class TripInfo implements Serializable {
    public long id;
    public String name;
    public String number;
    public List stops;

    public TripInfo(long id, String name, String number, List stops) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.stops = stops;
    }
}

/*
 * Serializable pair of places together with a raw list of routes.
 */
package com.velvanex.triplens.transfer;

import java.io.Serializable;
import java.util.List;

public final class Itinerary implements Serializable {
    public Place origin;
    public Place destination;
    public List routes;
}

/*
 * Carries the first route segment so a caller can take its start stop for positions before it.
 */
package com.velvanex.routing.locate.exception;

import com.velvanex.route.Segment;

public final class PositionBeforeFirstSegmentException extends Exception {
    public Segment segment;

    public PositionBeforeFirstSegmentException(Segment s) {
        super("Position Lies Before First Segment");
        segment = s;
    }
}

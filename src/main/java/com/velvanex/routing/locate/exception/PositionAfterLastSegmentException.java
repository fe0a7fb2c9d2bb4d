/*
 * Carries the last route segment so a caller can take its end stop for positions past it.
 */
package com.velvanex.routing.locate.exception;

import com.velvanex.route.Segment;

public final class PositionAfterLastSegmentException extends Exception {
    public Segment segment;

    public PositionAfterLastSegmentException(Segment s) {
        super("Position Lies After Last Segment");
        segment = s;
    }
}

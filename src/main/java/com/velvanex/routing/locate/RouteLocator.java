/*
 * Places a position on a route segment using two candidate sets. The first holds segment pairs
 * whose region contains the point, keyed by distance to the end of the pair's first segment. The
 * second holds single segments whose projection falls within their length and whose sideways
 * offset fits a radius limit, keyed by that offset. The closer candidate wins. When no segment
 * results, the position is classed as before the start, after the end, or off the route, each
 * reported by its own exception.
 */
package com.velvanex.routing.locate;

import com.velvanex.geo.GeoUtils;
import com.velvanex.model.Point;
import com.velvanex.model.Stop;
import com.velvanex.route.Route;
import com.velvanex.route.Segment;
import com.velvanex.route.SegmentPair;
import com.velvanex.routing.locate.exception.PositionAfterLastSegmentException;
import com.velvanex.routing.locate.exception.PositionBeforeFirstSegmentException;
import com.velvanex.routing.locate.exception.PositionNotOnRouteException;

import java.util.TreeMap;

/**
 * Locates the segment of a route that a position lies on.
 */

public final class RouteLocator {

    public RouteLocator(Route r) {
        route = r;
    }

    /**
     * With checkRadius false, any segment whose projection lands within its length is a candidate,
     * whatever its sideways offset. With it true, the offset must fit the segment's radius
     * profile, and the before and after tests also require closeness to the route ends. Returns a
     * segment or throws; it never returns null.
     */
    public final Segment findSegment( Point position, boolean checkRadius )
            throws PositionAfterLastSegmentException,
            PositionBeforeFirstSegmentException, PositionNotOnRouteException {

        // Keyed by distance, so two pairs at exactly the same distance keep only the later one;
        // firstKey is the closest.
        TreeMap<Float, SegmentPair> pairsByDistance = new TreeMap<>();
        for (SegmentPair pair : route.segmentPairs) {
            if (pair.containsPoint(position)) {
                pairsByDistance.put(GeoUtils.distanceMeters(position, pair.first.end), pair);
            }
        }
        TreeMap<Float,Segment> segmentsByDistance = new TreeMap<>();
        for (Segment segment : route.segments) {
            float distAlong = segment.projectionAlong(position);
            // Both bounds are inclusive, so a point projecting exactly onto a segment's start or
            // end still counts.
            boolean contained = distAlong <= segment.length && distAlong >= 0;
            if (contained) {
                // Without checkRadius the limit is unbounded, so the perpendicular test below
                // always passes.
                float radius = Float.MAX_VALUE;
                if (checkRadius) {
                    // Before radiusMid the allowed offset runs linearly from startRadius at the
                    // start to radiusNear at radiusMid. For example, startRadius 100, radiusNear
                    // 50, radiusMid 200 and distAlong 100 give slope -0.25 and radius 75.
                    if (distAlong < segment.radiusMid) {
                        float intercept = segment.startRadius();
                        float slope = (segment.radiusNear - segment.startRadius()) * (1.0F/segment.radiusMid);
                        radius = intercept + slope * distAlong;
                    } else if (distAlong > segment.radiusFar) {
                        // Past radiusFar the allowed offset runs from endRadius at the end back to
                        // radiusNear. For example, length 1000, radiusFar 800, endRadius 120,
                        // radiusNear 50 and distAlong 900 give slope -0.35 and radius 85.
                        float intercept = segment.endRadius();
                        float slope = (segment.radiusNear - segment.endRadius()) * (1.0F/(segment.length - segment.radiusFar));
                        radius = intercept + slope * (segment.length - distAlong);
                    } else radius = segment.radiusNear;
                }
                contained = segment.perpendicularDistance(position) <= radius;
            }
            if (contained) {
                segmentsByDistance.put(segment.perpendicularDistance(position), segment);
            }
        }

        Segment segment = null;
        if (pairsByDistance.size()>0 && segmentsByDistance.size()>0) {
            // On a tie the pair wins. If the chosen pair holds the point in neither segment,
            // segment stays null and the fallback below classifies the position, even though a
            // single-segment candidate existed.
            if (pairsByDistance.firstKey() <= segmentsByDistance.firstKey()) {
                SegmentPair pair = pairsByDistance.get(pairsByDistance.firstKey());
                // Precedence to concave interception. Prefer plausible to promising.
                if (pair.isInFirstSegment(position, checkRadius)) {
                    segment = pair.first;
                } else if (pair.isInSecondSegment(position, checkRadius)) {
                    segment = pair.second;
                }
            } else {
                segment = segmentsByDistance.get(segmentsByDistance.firstKey());
            }
        }
        else if (pairsByDistance.size()>0 && segmentsByDistance.size()==0) {
            SegmentPair pair = pairsByDistance.get(pairsByDistance.firstKey());
            if (pair.isInFirstSegment(position, checkRadius)) {
                segment = pair.first;
            } else if (pair.isInSecondSegment(position, checkRadius)) {
                segment = pair.second;
            }
        }
        else if (pairsByDistance.size()==0 && segmentsByDistance.size()>0) {
            segment = segmentsByDistance.get(segmentsByDistance.firstKey());
        }

        if (segment == null) {

            // With checkRadius, "before first" also requires the position to be within the first
            // stop's distanceChangeRadius of the route start.
            boolean isBeforeFirst = route.segments.size()>0 && route.firstSegment().projectionAlong(position) < 0;
            if (isBeforeFirst && checkRadius) {
                isBeforeFirst = GeoUtils.distanceMeters(route.firstSegment().start, position) <= route.first().distanceChangeRadius;
            }

            boolean isAfterLast = route.segments.size()>0 && route.lastSegment().projectionAlong(position) > route.lastSegment().length;
            if (isAfterLast && checkRadius) {
                isAfterLast = GeoUtils.distanceMeters(route.lastSegment().end, position) <= route.last().distanceChangeRadius;
            }

            // When both hold, the nearer route end decides; equal distances resolve to before
            // first.
            if (isBeforeFirst && isAfterLast) {
                if (GeoUtils.distanceMeters(position, route.first()) > GeoUtils.distanceMeters(position, route.last())) {
                    throw new PositionAfterLastSegmentException(route.lastSegment());
                } else {
                    throw new PositionBeforeFirstSegmentException(route.firstSegment());
                }
            }
            else if (isBeforeFirst) throw new PositionBeforeFirstSegmentException(route.firstSegment());
            else if (isAfterLast) throw new PositionAfterLastSegmentException(route.lastSegment());
            else throw new PositionNotOnRouteException(position);
        }
        else return segment;
    }

    /**
     * Returns the end stop of the located segment, the start of the first segment when the
     * position is before it, or the end of the last segment when it is past it.
     * PositionNotOnRouteException passes to the caller.
     */
    public final Stop findNextWaypoint(Point position)
            throws PositionNotOnRouteException {

        Stop waypoint = null;
        try {
            waypoint = findSegment(position, true).end;
        } catch (PositionBeforeFirstSegmentException e) {
            waypoint = e.segment.start;
        } catch (PositionAfterLastSegmentException e) {
            waypoint = e.segment.end;
        }
        return waypoint;
    }

    private Route route;
}

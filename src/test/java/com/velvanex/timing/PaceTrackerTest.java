/*
 * Drives PaceTracker with sequences of plain Point and ScoredPoint fixes along a line of stops
 * running due north, and checks the Trip it returns after each update: every checkpoint's state,
 * its reach and cross times, progress on the 0 to 10000 scale, and the trip mode. Each test builds
 * its own tracker, because a tracker keeps its last trip (rawTrip returns it) and judges each fix
 * against the ones before it. The static helpers flatten a trip's checkpoint states, so a single
 * assertion can check all four. Also covered are the static compute for an untracked trip,
 * resuming from a saved trip, and the radii Route derives from segment lengths.
 */
package com.velvanex.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvanex.model.CheckpointState;
import com.velvanex.model.Point;
import com.velvanex.model.ScoredPoint;
import com.velvanex.model.Stop;
import com.velvanex.route.Route;
import com.velvanex.route.exception.OffRouteException;
import com.velvanex.trip.Checkpoint;
import com.velvanex.trip.Trip;
import com.velvanex.trip.TripMode;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Follows positions along four stops 0.18 degrees of latitude (about 20 km) apart on one
 * meridian: each stop is reached within 600 m, approached within 3000 m.
 */
public class PaceTrackerTest {

    /**
     * All stops share this longitude, so distances come from latitude alone: about 111.2 km a
     * degree, so 0.018 degrees is the 2 km used for "just past" fixes.
     */
    static final double LON = 77.0;
    static final Stop A = new Stop(1, 12.00, LON);
    static final Stop B = new Stop(2, 12.18, LON);
    static final Stop C = new Stop(3, 12.36, LON);
    static final Stop D = new Stop(4, 12.54, LON);

    static List<Stop> line() {
        return Arrays.asList(A, B, C, D);
    }

    /**
     * Reads the checkpoint states in trip order, so assertStates can compare the whole trip in one
     * equals call and a failure prints all states.
     */
    static CheckpointState[] states(Trip trip) {
        CheckpointState[] states = new CheckpointState[trip.checkpoints.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = trip.checkpoints.get(i).state;
        }
        return states;
    }

    static void assertStates(Trip trip, CheckpointState... expected) {
        assertEquals(Arrays.asList(expected), Arrays.asList(states(trip)));
    }

    @Test
    public void followsPlainPositionsFromStopToStop() throws Exception {
        PaceTracker tracker = new PaceTracker(line());

        // A fix exactly on A lies inside its 600 m reach radius, so A is REACHED and the mode is
        // already STANDARD with no earlier fix; contrast directionIsUnknownUntilASecondReading,
        // where the first fix lies outside that radius.
        Trip atA = tracker.update(new Point(12.00, LON));
        assertEquals(TripMode.STANDARD, atA.mode);
        assertStates(atA, CheckpointState.REACHED, CheckpointState.UPCOMING, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);
        assertNotNull(atA.checkpoints.get(0).reachedTime);
        assertEquals(0, atA.getProgress(), 0.001);

        // Two km past A: A is left behind, so it is crossed and its crossing time recorded.
        Trip leftA = tracker.update(new Point(12.018, LON));
        assertStates(leftA, CheckpointState.CROSSED, CheckpointState.NEXT, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);
        Checkpoint crossedA = leftA.checkpoints.get(0);
        assertNotNull(crossedA.crossedTime);
        assertTrue(crossedA.crossedTime >= crossedA.reachedTime);
        assertSame(leftA.checkpoints.get(1), leftA.getNextCheckpoint());

        // 12.10 is 0.08 degrees, about 8.9 km, short of B, outside its 3000 m approach radius, so
        // B stays NEXT.
        Trip midway = tracker.update(new Point(12.10, LON));
        assertStates(midway, CheckpointState.CROSSED, CheckpointState.NEXT, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);

        // 0.009 degrees, about 1000 m, short of B: inside the 3000 m approach radius but outside
        // the 600 m reach radius.
        Trip nearB = tracker.update(new Point(12.171, LON));
        assertStates(nearB, CheckpointState.CROSSED, CheckpointState.APPROACHING, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);

        Trip atB = tracker.update(new Point(12.18, LON));
        assertStates(atB, CheckpointState.CROSSED, CheckpointState.REACHED, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);
        assertNotNull(atB.checkpoints.get(1).reachedTime);
        // Being on B is not enough for a crossing time; that waits for a fix that leaves B behind,
        // as leftB does.
        assertNull(atB.checkpoints.get(1).crossedTime);

        Trip leftB = tracker.update(new Point(12.198, LON));
        assertStates(leftB, CheckpointState.CROSSED, CheckpointState.CROSSED, CheckpointState.NEXT,
                CheckpointState.UPCOMING);
        assertNotNull(leftB.checkpoints.get(1).crossedTime);

        // Progress grows with every move forward, on the 0 to 10000 scale.
        assertTrue(leftA.getProgress() > 0);
        assertTrue(midway.getProgress() > leftA.getProgress());
        assertTrue(nearB.getProgress() > midway.getProgress());
        assertTrue(leftB.getProgress() > nearB.getProgress());
        // 0.10 of the 0.54 degrees run: 1852 of 10000.
        assertEquals(1852, midway.getProgress(), 10);
        // The tracker hands back the very object it keeps, not a copy.
        assertSame(leftB, tracker.rawTrip());
    }

    @Test
    public void scoredPointsCarryTheirAccuracy() throws Exception {
        PaceTracker tracker = new PaceTracker(line());

        Trip atA = tracker.update(new ScoredPoint(12.00, LON, 50));
        assertStates(atA, CheckpointState.REACHED, CheckpointState.UPCOMING, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);

        Trip leftA = tracker.update(new ScoredPoint(12.018, LON, 50));
        assertStates(leftA, CheckpointState.CROSSED, CheckpointState.NEXT, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);
        assertNotNull(leftA.checkpoints.get(0).crossedTime);
        // The fix's accuracy of 50 reaches the next checkpoint's distanceAccuracy unchanged.
        assertEquals(50f, leftA.getNextCheckpoint().distanceAccuracy, 0);
        assertTrue(leftA.getProgress() > 0);

        // A position whose accuracy band straddles the reach radius only potentially reaches A.
        Trip blurred = tracker.update(new ScoredPoint(12.0055, LON, 50));
        // 12.0055 is about 612 m from A, just past the 600 m reach radius, while the 50 m band
        // spans 562 to 662 m; A moves back from CROSSED to this state.
        assertEquals(CheckpointState.POTENTIALLY_REACHED, blurred.checkpoints.get(0).state);
    }

    @Test
    public void scoredPositionsGiveTheUpcomingDistancesPlainOnesGive() throws Exception {
        // The last stop comes 8 km after the third, so the third's reach radius (400 m) is smaller
        // than the second's (600 m).
        List<Stop> uneven = Arrays.asList(new Stop(1, 12.00, LON), new Stop(2, 12.18, LON),
                new Stop(3, 12.36, LON), new Stop(4, 12.432, LON));
        PaceTracker plain = new PaceTracker(uneven);
        PaceTracker scored = new PaceTracker(uneven);
        Trip plainTrip = null;
        Trip scoredTrip = null;
        // Both trackers take the same fixes in the same order, so any difference can only come
        // from the input type.
        for (double lat : new double[] {12.018, 12.10}) {
            plainTrip = plain.update(new Point(lat, LON));
            scoredTrip = scored.update(new ScoredPoint(lat, LON, 50));
        }
        assertStates(scoredTrip, CheckpointState.CROSSED, CheckpointState.NEXT, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);
        // Only the two checkpoints still ahead are compared, each to within 1 m.
        for (int i = 2; i < 4; i++) {
            assertEquals(plainTrip.checkpoints.get(i).distanceAlongRoute, scoredTrip.checkpoints.get(i).distanceAlongRoute, 1);
        }
    }

    @Test
    public void positionOffTheRouteIsRejected() throws Exception {
        PaceTracker tracker = new PaceTracker(line());
        Trip onRoute = tracker.update(new Point(12.018, LON));
        try {
            tracker.update(new Point(12.10, 77.5));
            // Reached only if update returns normally instead of throwing.
            fail();
        } catch (OffRouteException e) {
            // The exception carries the last trip on the route, which stays the tracker's trip.
            assertSame(onRoute, e.route);
            assertSame(onRoute, tracker.rawTrip());
            // Half a degree of longitude at latitude 12.1 is about 0.5 × 111.2 km × cos 12.1°,
            // roughly 54 km, hence the 2 km slack.
            assertEquals(54000, e.getNearestDistance(), 2000);
        }
    }

    @Test
    public void rawTripOfAStopList() {
        // Static, so no fixes are involved: the result is a RAW trip with no start time and no
        // active checkpoints.
        Trip raw = PaceTracker.compute(line());
        assertEquals(TripMode.RAW, raw.mode);
        assertNull(raw.startTime);
        assertStates(raw, CheckpointState.RAW, CheckpointState.RAW, CheckpointState.RAW, CheckpointState.RAW);
        assertTrue(raw.activeCheckpoints.isEmpty());
        // Each stop's distance runs from the start, less the stop's own reach radius.
        assertEquals(0, raw.checkpoints.get(0).distanceAlongRoute, 0);
        // 20015 m is the 0.18 degrees from A to B; 600 is B's reach radius.
        assertEquals(20015 - 600, raw.checkpoints.get(1).distanceAlongRoute, 20);
        // D lies 0.54 degrees, about 60045 m, from A; the 40 m slack covers the sum of three
        // segments.
        assertEquals(60045 - 600, raw.checkpoints.get(3).distanceAlongRoute, 40);
    }

    @Test
    public void directionIsUnknownUntilASecondReading() throws Exception {
        PaceTracker tracker = new PaceTracker(line());
        // Near A but outside its reach radius, with nothing to compare against.
        Trip first = tracker.update(new Point(12.018, LON));
        // With a single fix the tracker cannot tell approaching from leaving, so A, 2 km off, is
        // only NEARBY.
        assertEquals(TripMode.MAKESHIFT, first.mode);
        assertStates(first, CheckpointState.NEARBY, CheckpointState.UPCOMING, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);

        // 0.012 degrees, about 1.3 km, further north: moving away from A now shows A as crossed.
        Trip second = tracker.update(new Point(12.03, LON));
        assertEquals(TripMode.STANDARD, second.mode);
        assertStates(second, CheckpointState.CROSSED, CheckpointState.NEXT, CheckpointState.UPCOMING,
                CheckpointState.UPCOMING);

        // Switching from plain to scored input starts over, so the direction is unknown again.
        Trip scored = tracker.update(new ScoredPoint(12.04, LON, 30));
        assertEquals(TripMode.MAKESHIFT, scored.mode);
    }

    @Test
    public void destinationReachedThenCrossed() throws Exception {
        PaceTracker tracker = new PaceTracker(line());
        // 12.50 is about 4.4 km short of D, outside its approach radius, so this fix only starts
        // the tracker.
        tracker.update(new Point(12.50, LON));
        Trip reached = tracker.update(new Point(12.54, LON));
        assertTrue(reached.isComplete());
        assertTrue(reached.isReached());
        assertEquals(10000, reached.getProgress(), 0);

        // About 2.2 km past D; A, B and C are also CROSSED although no fix came near them.
        Trip crossed = tracker.update(new Point(12.56, LON));
        assertTrue(crossed.isComplete());
        assertTrue(crossed.isCrossed());
        assertStates(crossed, CheckpointState.CROSSED, CheckpointState.CROSSED, CheckpointState.CROSSED,
                CheckpointState.CROSSED);
    }

    @Test
    public void savedProgressKeepsItsTimes() throws Exception {
        PaceTracker first = new PaceTracker(line());
        first.update(new Point(12.00, LON));
        Trip saved = first.update(new Point(12.018, LON));
        Long crossedA = saved.checkpoints.get(0).crossedTime;

        // The pause makes a freshly stamped time differ from the saved one, so the equality checks
        // below would catch a re-stamp.
        Thread.sleep(5);
        // The saved trip becomes the tracker's trip as it is, before any update.
        PaceTracker resumed = new PaceTracker(line(), saved);
        assertSame(saved, resumed.rawTrip());
        Trip later = resumed.update(new Point(12.10, LON));
        assertEquals(crossedA, later.checkpoints.get(0).crossedTime);
        assertEquals(saved.checkpoints.get(0).reachedTime, later.checkpoints.get(0).reachedTime);
    }

    @Test
    public void reachRadiiFollowTheSegmentLength() {
        // 2 km apart: every radius is held at its minimum (350 m, 350 m and 700 m).
        Route shortRoute = new Route(Arrays.asList(new Stop(1, 12.0, LON), new Stop(2, 12.018, LON)));
        assertEquals(350, shortRoute.first().reachRadius, 0);
        assertEquals(350, shortRoute.first().approachRadius, 0);
        assertEquals(700, shortRoute.first().distanceChangeRadius, 1);
        // 20 km apart: held at the maximums.
        Route longRoute = new Route(line());
        // get(1) is B, with 20 km segments on both sides.
        assertEquals(600, longRoute.get(1).reachRadius, 0);
        assertEquals(3000, longRoute.get(1).approachRadius, 0);
        assertEquals(7000, longRoute.get(1).distanceChangeRadius, 0);
        // Three 20015 m segments in a row.
        assertEquals(60045, longRoute.length, 40);
    }
}

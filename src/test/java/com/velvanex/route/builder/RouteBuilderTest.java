package com.velvanex.route.builder;

import static org.junit.Assert.assertEquals;

import com.velvanex.model.Stop;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RouteBuilderTest {

    static final Stop A = new Stop(1, 12.00, 77.0);
    static final Stop B = new Stop(2, 12.18, 77.0);
    static final Stop C = new Stop(3, 12.36, 77.0);
    static final Stop D = new Stop(4, 12.54, 77.0);

    @Test
    public void ordersUnorderedStopsIntoARoute() {
        assertEquals(Arrays.asList(A, B, C, D), RouteBuilder.buildRoute(Arrays.asList(A, C, B, D)));
    }

    @Test
    public void startsFromTheFirstStopTowardsTheNearerOfSecondAndLast() {
        // D is nearer to C (the last) than to B, so the route runs D, C, B, A.
        assertEquals(Arrays.asList(D, C, B, A), RouteBuilder.buildRoute(Arrays.asList(D, B, A, C)));
        List<Stop> two = Arrays.asList(C, A);
        assertEquals(two, RouteBuilder.buildRoute(two));
    }

    @Test
    public void stopFarOffTheLineGoesWhereTheRouteStaysShortest() {
        // 33 km east of the line between A and B: any detour is a spike, so it is forced in last,
        // before A, where the route grows least.
        Stop east = new Stop(5, 12.09, 77.3);
        assertEquals(Arrays.asList(east, A, B, C), RouteBuilder.buildRoute(Arrays.asList(A, B, C, east)));
    }
}

/*
 * Empty marker type shared by BaseRoute, RouteEntity, RouteSummary and RouteWithFlag.
 */
package com.velvanex.triplens.model.base;

public interface Route {
}

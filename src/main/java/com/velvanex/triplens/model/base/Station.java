/*
 * Empty marker type shared by BaseStation, StationDetail, StationEntity and StationSummary.
 */
package com.velvanex.triplens.model.base;

public interface Station {
}

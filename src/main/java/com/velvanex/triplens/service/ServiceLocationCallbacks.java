/*
 * Turns each GPS or network fix from the location layer into a trip update on the owning
 * TrackingService. A fix is counted and written into Crashlytics keys. When it differs enough from
 * service.lastLocation, it is fed to tripSummary.update, and the outcome drives locationModel,
 * analytics and delayed messages 1, 2 or 3 on service.timeoutHandler. A completed trip pauses
 * tracking and saves instead of re-arming timers, while an OffRouteException marks the model off
 * route. The callbacks hold no state of their own; everything they read and write lives on the
 * service.
 */
package com.velvanex.triplens.service;

import android.location.GpsStatus;
import android.location.Location;

import com.velvanex.model.Point;
import com.velvanex.model.ScoredPoint;
import com.velvanex.route.exception.OffRouteException;
import com.velvanex.trip.Trip;
import com.velvanex.triplens.service.location.LocationCallbacks;
import com.velvanex.triplens.service.location.TrackingCache;
import com.velvanex.triplens.service.location.TrackingState;
import com.velvanex.triplens.util.TrackingUtils;
import com.crashlytics.android.Crashlytics;

/**
 * Built with the service whose fields every callback reads and writes.
 */
final class ServiceLocationCallbacks implements LocationCallbacks {

    final TrackingService service;

    ServiceLocationCallbacks(TrackingService service) {
        this.service = service;
    }

    /**
     * A fix that counts as a significant move becomes the new lastLocation; any other fix leaves
     * it alone, so slow drift is measured against the last accepted fix until it adds up.
     */
    @Override
    public final void onGpsLocationChanged(Location location, boolean isFreshFix) {
        // These custom keys are overwritten on every fix, so a crash report carries the latest
        // position and provider.
        Crashlytics.setDouble("Lat", location.getLatitude());
        Crashlytics.setDouble("Lon", location.getLongitude());
        Crashlytics.setFloat("Accuracy", location.getAccuracy());
        Crashlytics.setString("Location Provider", location.getProvider());
        // After a switch to GPS the old fix is dropped, so the next significance check is made
        // against null rather than a position from before the switch.
        if (isFreshFix) {
            service.lastLocation = null;
        }

        TrackingCache session = service.session;
        // The counter starts at null; the first fix sets it to 1 and the next to 2.
        if (session.gpsFixCount == null) {
            session.gpsFixCount = 1L;
        } else {
            session.gpsFixCount = session.gpsFixCount + 1L;
        }
        // Time to first fix in whole seconds, truncated: a search started 12,700 ms ago reports
        // 12. It is skipped when neither onGpsEnabled nor a GPS start event recorded a start time.
        if (isFreshFix && session.gpsSearchStartTime != null) {
            long elapsed = System.currentTimeMillis() - session.gpsSearchStartTime;
            session.analytics.sendEvent("GPS", "gps_first_fix", "GPS First Fix II", elapsed / 1000L);
        }
        // Pending auto-save and retry messages are dropped before the branches below arm new
        // delayed messages.
        service.removeAutoSaveMessage();
        service.removeRetryMessages();
        if (TrackingUtils.isSignificantMove(location, service.lastLocation)) {
            Point point = new Point(location.getLatitude(), location.getLongitude());
            try {
                // update may throw OffRouteException, which is handled below.
                Trip trip = service.tripSummary.update(point);
                // A finished trip is handed to the bound screen, then pauses tracking and saves
                // before the notification and analytics. No timeout is re-sent on this path.
                if (trip.isComplete()) {
                    if (service.tracker != null) {
                        service.tracker.onRouteMatchedWithSpeed(trip, location.getSpeed(), service.getStatus());
                    }
                    service.pauseTracking();
                    service.saveProgress();
                    if (service.hasNoClients()) {
                        service.notificationHelper.showDestinationAlert(trip);
                    }
                    if (trip.isCrossed()) {
                        service.analytics.sendDestinationCrossed();
                    } else {
                        service.analytics.sendDestinationReached();
                    }
                } else {
                    // Still en route: publish the trip with its speed, then arm message 1 after 25
                    // s and message 2 after gpsInterval plus 45 s; for example, 5,000 ms gives
                    // 50,000 ms.
                    service.locationModel.setFreshUpdate(trip, location.getSpeed());
                    service.timeoutHandler.sendEmptyMessageDelayed(1, 25000L);
                    service.timeoutHandler.sendEmptyMessageDelayed(2, service.scheduler.gpsInterval + 45000L);
                }
                // Runs for both complete and in-progress trips, but only the first fix after a
                // switch hands the raw trip to the session.
                if (isFreshFix) {
                    service.session.setUpdateIfEmpty(service.tripSummary.rawTrip());
                }
            } catch (OffRouteException e) {
                // Off route re-arms message 2 but not message 1.
                service.locationModel.setOffRoute(e);
                service.timeoutHandler.sendEmptyMessageDelayed(2, service.scheduler.gpsInterval + 45000L);
                if (isFreshFix) {
                    // The distance is divided by 1000 and truncated, so 4,800 gives 4.
                    long distanceKm = (long) (e.getNearestDistance() / 1000.0f);
                    service.analytics.sendNotOnRouteEvent(distanceKm);
                    Crashlytics.logException(e);
                }
            }
            // Set after either outcome, off route included, so the next check compares with this
            // fix.
            service.lastLocation = location;
            return;
        }
        // Not a significant move: while the model is still in a fresh state, the trip is reset and
        // republished with this speed, and message 1 is re-armed.
        if (service.locationModel.currentState() == TrackingState.FRESH
                || service.locationModel.currentState() == TrackingState.FRESH_SANS_SPEED) {
            service.tripSummary.reset();
            service.locationModel.setFreshUpdate(service.tripSummary.rawTrip(), location.getSpeed());
            service.timeoutHandler.sendEmptyMessageDelayed(1, 25000L);
        }
        // Armed on every non-significant fix, whatever the state.
        service.timeoutHandler.sendEmptyMessageDelayed(2, 45000L + service.scheduler.gpsInterval);

    }

    /**
     * Republishes the model and starts the GPS first-fix clock read by onGpsLocationChanged.
     */
    @Override
    public final void onGpsEnabled() {
        service.locationModel.publish();
        service.session.gpsSearchStartTime = System.currentTimeMillis();
    }

    @Override
    public final void onGpsDisabled(boolean gpsWasActive) {
        // Nothing is cleared if GPS was not the active source.
        if (gpsWasActive) {
            service.clearTrackerState();
            service.removeRetryMessages();
        }
    }

    /**
     * Mirrors the GPS path with these differences: a fix becomes a ScoredPoint with accuracy but
     * no speed, it is used only when isSameLocation says it changed, and each branch arms message
     * 3 after scheduler.networkInterval plus 90 s.
     */
    @Override
    public final void onNetworkLocationChanged(Location location, boolean isFreshFix) {
        Crashlytics.setDouble("Lat", location.getLatitude());
        Crashlytics.setDouble("Lon", location.getLongitude());
        Crashlytics.setFloat("Accuracy", location.getAccuracy());
        Crashlytics.setString("Location Provider", location.getProvider());
        // A lastLocation from the gps provider is dropped whatever isFreshFix says, so network
        // fixes are compared only with earlier network fixes or null.
        if (service.lastLocation != null && service.lastLocation.getProvider().equals("gps")) {
            service.lastLocation = null;
        }

        TrackingCache session = service.session;
        if (session.networkFixCount == null) {
            session.networkFixCount = 1L;
        } else {
            session.networkFixCount = session.networkFixCount + 1L;
        }
        if (isFreshFix && session.networkSearchStartTime != null) {
            long elapsed = System.currentTimeMillis() - session.networkSearchStartTime;
            session.analytics.sendEvent("GLS", "gls_first_fix", "GLS First Fix II", elapsed / 1000L);
        }
        service.removeRetryMessages();
        service.removeAutoSaveMessage();
        // A repeated position updates no trip and keeps lastLocation; in a fresh state the trip is
        // reset and republished without speed.
        if (TrackingUtils.isSameLocation(location, service.lastLocation)) {
            if (service.locationModel.currentState() == TrackingState.FRESH
                    || service.locationModel.currentState() == TrackingState.FRESH_SANS_SPEED) {
                service.tripSummary.reset();
                service.locationModel.setFreshUpdate(service.tripSummary.rawTrip(), null);
            }
            // For example, a networkInterval of 35,000 ms gives 125,000 ms.
            service.timeoutHandler.sendEmptyMessageDelayed(3, 90000L + service.scheduler.networkInterval);
        } else {
            ScoredPoint point = new ScoredPoint(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            try {
                Trip trip = service.tripSummary.update(point);
                if (trip.isComplete()) {
                    if (service.tracker != null) {
                        // Network matches always report a null speed.
                        service.tracker.onRouteMatchedWithSpeed(trip, null, service.getStatus());
                    }
                    service.pauseTracking();
                    service.saveProgress();
                    if (service.hasNoClients()) {
                        service.notificationHelper.showDestinationAlert(trip);
                    }
                    if (trip.isCrossed()) {
                        service.analytics.sendDestinationCrossed();
                    } else {
                        service.analytics.sendDestinationReached();
                    }
                } else {
                    service.locationModel.setFreshUpdate(trip, null);
                    service.timeoutHandler.sendEmptyMessageDelayed(3, 90000L + service.scheduler.networkInterval);
                }
                if (isFreshFix) {
                    service.session.setUpdateIfEmpty(service.tripSummary.rawTrip());
                }
            } catch (OffRouteException e) {
                service.locationModel.setOffRoute(e);
                service.timeoutHandler.sendEmptyMessageDelayed(3, 90000L + service.scheduler.networkInterval);
                if (isFreshFix) {
                    long distanceKm = (long) (e.getNearestDistance() / 1000.0f);
                    service.analytics.sendNotOnRouteEvent(distanceKm);
                    Crashlytics.logException(e);
                }
            }
            // Only a changed position replaces lastLocation.
            service.lastLocation = location;
        }
    }

    @Override
    public final void onNetworkEnabled() {
        // Same as onGpsEnabled, but for the network first-fix clock.
        service.locationModel.publish();
        service.session.networkSearchStartTime = System.currentTimeMillis();
    }

    @Override
    public final void onNetworkDisabled(boolean networkWasActive) {
        // Unlike the GPS case, this drops the auto-save message rather than the retry messages.
        if (networkWasActive) {
            service.removeAutoSaveMessage();
            service.clearTrackerState();
        }
    }

    @Override
    public final void onGpsStatusChanged(int event) {
        // Only a GPS start event restarts the first-fix clock; other events are ignored here.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                service.session.gpsSearchStartTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLocationTimeout() {
        // Tracking pauses before uiListener is told; uiListener may be null.
        service.pauseTracking();
        if (service.uiListener != null) {
            service.uiListener.onTrackingError();
        }
        // The event is sent with a null value.
        service.analytics.sendEvent("GPS", "gps_timeout", "GPS Timout", null);
    }
}

/*
 * Lazily created singleton that requests fused location updates and passes each result both to one
 * listener and to SeconSwear.location. startLocationUpdates stores the listener and registers a
 * LocationUpdateCallback, which hands every result back to onLocationResult. stopLocationUpdates
 * removes that callback and drops the listener. The caller must already hold location permission,
 * because the lint check is suppressed here rather than enforced.
 */
package welvitia.rheims.bible;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationTracker extends LocationCallback {
  /**
   * Simple Singleton
   */
  private static LocationTracker instance = null;

  public interface LocationListener {
    void onLocationChanged(LocationResult locationResult);
  }

  /** The callback handed to the fused client; it passes each result on to the tracker. */
  private static class LocationUpdateCallback extends LocationCallback {
    private final LocationTracker tracker;

    LocationUpdateCallback(LocationTracker tracker) {
      this.tracker = tracker;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
      tracker.onLocationResult(locationResult);
    }
  }

  private FusedLocationProviderClient fusedLocationClient;
  private LocationCallback locationCallback;
  private LocationListener listener;

  /**
   * Created on the first call and reused by every later call.
   */
  public static LocationTracker getInstance() {
    if (instance == null) {
      instance = new LocationTracker();
    }

    return instance;
  }

  @SuppressLint("MissingPermission")
  public void startLocationUpdates(Context context, LocationListener listener) {
    // Each call replaces the listener, so only the most recent caller receives results.
    this.listener = listener;

    locationCallback = new LocationUpdateCallback(this);

    fusedLocationClient =
        LocationServices.getFusedLocationProviderClient(context);
    fusedLocationClient.requestLocationUpdates(
        buildLocationRequest(), locationCallback, null);
  }

  private LocationRequest buildLocationRequest() {
    // High accuracy, with updates wanted every 20 s but accepted as often as every 5 s, and
    // batched delivery allowed up to 30 s late.
    LocationRequest locationRequest =
        LocationRequest.create();
    locationRequest.setPriority(
        LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setFastestInterval(5000);
    locationRequest.setMaxWaitTime(30000);
    locationRequest.setInterval(20000);
    return locationRequest;
  }

  @Override
  public void onLocationResult(LocationResult locationResult) {
    // The listener is notified before the shared location is updated, and it receives even a null
    // result.
    if (listener != null) {
      listener.onLocationChanged(locationResult);
    }

    if (locationResult != null) {
      SeconSwear.location = locationResult.getLastLocation();
    }
  }

  public void stopLocationUpdates() {
    // When updates were never started, nothing changes. Otherwise the listener is cleared even if
    // removal throws SecurityException, although the client is then left set.
    if (fusedLocationClient != null) {
      try {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        fusedLocationClient = null;
      } catch(SecurityException e) { }
      listener = null;
    }
  }
}

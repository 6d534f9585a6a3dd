/*
 * Handles the location runtime permission and reads the newest known fix. checkPermission returns
 * true when fine or coarse access is already held. Otherwise it stores the callback in one static
 * slot and asks for both. The result reaches the callback only when the activity passes it to
 * onRequestPermissionsResult with code 31. A second request made before the answer replaces the
 * first callback.
 */
package au.com.welvavan.evie.Models;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class LocationPermissions {

    public interface LocationAccessCallback {
        void accessGranted();

        void accessDenied();
    }

    static final int REQUEST_CODE = 31;

    private static LocationAccessCallback pending;

    private LocationPermissions() {
    }

    public static boolean checkPermission(Context context, LocationAccessCallback callback) {
        if (hasPermission(context)) {
            return true;
        }
        pending = callback;
        // The context must be an Activity, because it is cast to one here.
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_CODE);
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        LocationAccessCallback callback = pending;
        // Results for other codes, or with no waiting callback, are ignored.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // The slot is cleared before the callback runs, so the callback can start a new request.
        pending = null;
        // Only the first result, which belongs to fine location, decides the outcome, and an empty
        // result counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.accessGranted();
        } else {
            callback.accessDenied();
        }
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * latLng must hold at least two entries; it is written only when true is returned.
     */
    public static boolean getLocation(Context context, double[] latLng) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the latest timestamp across all enabled providers.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ex) {
            AppLog.error("Location not allowed: " + ex.getMessage());
        }
        if (best == null) {
            return false;
        }
        latLng[0] = best.getLatitude();
        latLng[1] = best.getLongitude();
        return true;
    }
}

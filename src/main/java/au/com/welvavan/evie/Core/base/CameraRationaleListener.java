/*
 * Handles any button of the camera rationale dialog by requesting the camera permission. The
 * result comes back under request code 5, which the permission callback must match.
 */
package au.com.welvavan.evie.Core.base;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class CameraRationaleListener implements DialogInterface.OnClickListener {

    final BaseActivity screen;

    CameraRationaleListener(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(screen, new String[] {Manifest.permission.CAMERA}, 5);
    }
}

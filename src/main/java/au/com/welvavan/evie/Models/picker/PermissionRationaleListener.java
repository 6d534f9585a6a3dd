/*
 * When the rationale dialog's button is pressed, asks the system for the camera permission on the
 * picker's activity with request code 23; the answer comes back to that activity's permission
 * result callback.
 */
package au.com.welvavan.evie.Models.picker;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionRationaleListener implements DialogInterface.OnClickListener {

    final ImagePicker owner;

    PermissionRationaleListener(ImagePicker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(owner.activity, new String[]{Manifest.permission.CAMERA}, 23);
    }
}

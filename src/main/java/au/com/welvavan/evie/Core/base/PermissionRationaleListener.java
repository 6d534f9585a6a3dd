/*
 * Handles any rationale dialog button by requesting one runtime permission. The result reaches the
 * activity's permission callback under the given request code.
 */
package au.com.welvavan.evie.Core.base;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionRationaleListener implements DialogInterface.OnClickListener {

    final Activity screen;
    final String permission;
    final int requestCode;

    PermissionRationaleListener(Activity screen, String permission, int requestCode) {
        this.screen = screen;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(screen, new String[] {permission}, requestCode);
    }
}

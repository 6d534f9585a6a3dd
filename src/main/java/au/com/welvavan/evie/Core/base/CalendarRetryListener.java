/*
 * Positive-button handler of the calendar rationale dialog: it asks again for WRITE_CALENDAR
 * through the parent's fragment, using the same request code 16 as the direct request.
 */
package au.com.welvavan.evie.Core.base;

import android.Manifest;
import android.content.DialogInterface;

class CalendarRetryListener implements DialogInterface.OnClickListener {

    final CalendarPermissionListener parent;

    CalendarRetryListener(CalendarPermissionListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.screen.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 16);
    }

}

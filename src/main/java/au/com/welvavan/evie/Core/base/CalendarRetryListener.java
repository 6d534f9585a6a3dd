package au.com.welvavan.evie.Core.base;

import android.content.DialogInterface;

class CalendarRetryListener implements DialogInterface.OnClickListener {

    final CalendarPermissionListener parent;

    CalendarRetryListener(CalendarPermissionListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.screen.requestPermissions(new String[]{"android.permission.WRITE_CALENDAR"}, 16);
    }

}

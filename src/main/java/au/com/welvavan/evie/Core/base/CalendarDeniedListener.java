/*
 * Negative-button handler for the calendar permission rationale dialog: it reaches the fragment
 * through its parent listener and only shows a short toast saying calendar access is unavailable.
 */
package au.com.welvavan.evie.Core.base;

import android.content.DialogInterface;
import android.widget.Toast;

import za.co.Pridwinprep.pridwinprep.R;

class CalendarDeniedListener implements DialogInterface.OnClickListener {

    final CalendarPermissionListener parent;

    CalendarDeniedListener(CalendarPermissionListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(parent.screen.getActivity(), parent.screen.getResources().getString(R.string.permission_unable_calendar), Toast.LENGTH_SHORT).show();
    }
}

/*
 * Click handler for the add-to-calendar button in a message dialog: it closes the dialog, then
 * writes the event to the calendar when WRITE_CALENDAR is granted. Otherwise it asks for the
 * permission, either directly or after a rationale dialog whose buttons are CalendarRetryListener
 * and CalendarDeniedListener.
 */
package au.com.welvavan.evie.Core.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import au.com.welvavan.evie.Models.CalendarHelper;
import au.com.welvavan.evie.Models.data.SubmitListener;
import au.com.welvavan.evie.Views.MessageDialog;

import za.co.Pridwinprep.pridwinprep.R;

class CalendarPermissionListener implements View.OnClickListener {

    final BaseLayoutFragment screen;
    final MessageDialog dialog;
    final SubmitListener member;

    CalendarPermissionListener(BaseLayoutFragment screen, MessageDialog dialog, SubmitListener member) {
        this.screen = screen;
        this.dialog = dialog;
        this.member = member;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before any branch runs, so the message dialog never stays open under the
        // rationale dialog or the system prompt.
        dialog.dismiss();
        if (ActivityCompat.checkSelfPermission(screen.getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

            // Android returns true here after an earlier denial without "don't ask again"; on the
            // first request it is false, so the request goes straight out.
            if (screen.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(screen.getActivity())
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_calendar)
                        .setPositiveButton(R.string.permission_yes, new CalendarRetryListener(this))
                        .setNegativeButton(R.string.permission_no, new CalendarDeniedListener(this));
                builder.create().show();
            } else {
                // Request code 16 is the same one CalendarRetryListener uses, so both paths report
                // back under one code.
                screen.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 16);
            }
        } else {
            // The template and module ids come from the submit listener, not from the screen.
            CalendarHelper.addToCalendar(screen.getActivity(), member.getTemplateId(), member.getModuleId());
        }
    }
}

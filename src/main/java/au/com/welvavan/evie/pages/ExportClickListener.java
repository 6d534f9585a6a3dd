/*
 * Runs the calendar page's exportItems whenever the view it is attached to is clicked.
 */
package au.com.welvavan.evie.pages;

import android.view.View;

class ExportClickListener implements View.OnClickListener {

    final CalendarPage owner;

    ExportClickListener(CalendarPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.exportItems();
    }
}

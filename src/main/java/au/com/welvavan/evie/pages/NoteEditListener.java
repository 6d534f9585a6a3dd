/*
 * Starts editing the note at a fixed index on the calendar page, passing along the clicked view,
 * which must be a TextView.
 */
package au.com.welvavan.evie.pages;

import android.view.View;
import android.widget.TextView;

class NoteEditListener implements View.OnClickListener {

    final CalendarPage owner;
    final int index;

    NoteEditListener(CalendarPage owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.editNote(index, (TextView) view);
    }
}

/*
 * On a dialog button press, saves the field's text as the note at index on the calendar page,
 * passing the row TextView along. The text is read at the moment of the press, not when the
 * listener is built.
 */
package au.com.welvavan.evie.pages;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

class NoteWriteListener implements DialogInterface.OnClickListener {

    final CalendarPage owner;
    final int index;
    final TextView row;
    final EditText field;

    NoteWriteListener(CalendarPage owner, int index, TextView row, EditText field) {
        this.owner = owner;
        this.index = index;
        this.row = row;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveNote(index, row, field.getText().toString());
    }
}

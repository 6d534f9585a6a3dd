/*
 * Saves a session's visited flag whenever its check box changes. It loads the stored state, sets
 * the flag to the new checked value and writes it back, so the state's other fields are kept.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.widget.CompoundButton;

import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;
import au.com.welvavan.evie.Models.data.VisitState;

class ItemTickListener implements CompoundButton.OnCheckedChangeListener {
    final Context context;
    final Session item;

    ItemTickListener(Context context, Session item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        VisitState state = SessionAttendance.load(context, item);
        state.visited = checked;
        state.save(context);
    }
}

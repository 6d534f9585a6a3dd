/*
 * A dialog click listener that forwards the chosen index to its owner's runAction.
 */
package au.com.welvavan.evie.Models.actions;

import android.content.DialogInterface;

class ActionItemListener implements DialogInterface.OnClickListener {

    final ActionClickListener owner;

    ActionItemListener(ActionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's position in list dialogs, or a negative button constant for
        // dialog buttons.
        owner.runAction(which);
    }
}

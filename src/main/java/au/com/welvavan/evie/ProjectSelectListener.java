/*
 * Dialog click handler that passes the text typed in the owner Loader's project input to
 * selectProject, whichever button was pressed.
 */
package au.com.welvavan.evie;

import android.content.DialogInterface;

class ProjectSelectListener implements DialogInterface.OnClickListener {

    final Loader owner;

    ProjectSelectListener(Loader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.selectProject(owner.projectInput.getText().toString());
    }
}

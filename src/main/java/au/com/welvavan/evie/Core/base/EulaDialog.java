/*
 * Shows a licence agreement dialog as soon as it is constructed. The accept button gets no
 * listener here. Declining dismisses the dialog and logs the fragment's user out.
 */
package au.com.welvavan.evie.Core.base;

import android.content.Context;
import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

import za.co.Pridwinprep.pridwinprep.R;

class EulaDialog implements View.OnClickListener {

    final BaseFragment owner;
    final MessageDialog dialog;

    EulaDialog(BaseFragment owner, Context context) {
        this.owner = owner;

        dialog = new MessageDialog(context);
        dialog.setTitle(context.getString(R.string.eula_title));
        dialog.setMessage(context.getString(R.string.eula_message));
        dialog.setPositiveButton(context.getString(R.string.eula_accept), null);
        dialog.setNegativeButton(context.getString(R.string.eula_decline), this);
        // Not cancellable, so back or an outside tap cannot close it without a choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.logout();
    }
}

package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class SubmitDismissListener implements View.OnClickListener {

    final SessionDetailPage owner;
    final MessageDialog dialog;

    SubmitDismissListener(SessionDetailPage owner, MessageDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

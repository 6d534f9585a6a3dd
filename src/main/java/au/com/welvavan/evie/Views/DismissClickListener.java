/*
 * Click handler that dismisses the dialog it was given, for buttons that simply close it.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final Dialog owner;

    DismissClickListener(Dialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}

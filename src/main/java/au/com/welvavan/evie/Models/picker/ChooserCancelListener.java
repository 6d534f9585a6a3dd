/*
 * Reports that the image chooser dialog was cancelled to the owning picker's listener through
 * onPickCancelled.
 */
package au.com.welvavan.evie.Models.picker;

import android.content.DialogInterface;

class ChooserCancelListener implements DialogInterface.OnCancelListener {

    final ImagePicker owner;

    ChooserCancelListener(ImagePicker owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.listener.onPickCancelled();
    }
}

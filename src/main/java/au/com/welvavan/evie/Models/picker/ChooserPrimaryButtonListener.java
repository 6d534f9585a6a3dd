/*
 * Turns a click on the chooser's primary button into the owning picker's camera permission check.
 */
package au.com.welvavan.evie.Models.picker;

import android.view.View;

class ChooserPrimaryButtonListener implements View.OnClickListener {

    final ImagePicker owner;

    ChooserPrimaryButtonListener(ImagePicker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.checkCameraPermission();
    }
}

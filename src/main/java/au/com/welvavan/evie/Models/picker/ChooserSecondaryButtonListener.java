/*
 * Turns a click on the chooser's secondary button into the owning picker's dismissAndPickImage
 * call.
 */
package au.com.welvavan.evie.Models.picker;

import android.view.View;

class ChooserSecondaryButtonListener implements View.OnClickListener {

    final ImagePicker owner;

    ChooserSecondaryButtonListener(ImagePicker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismissAndPickImage();
    }
}

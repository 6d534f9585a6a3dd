package au.com.welvavan.evie.Models.g;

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

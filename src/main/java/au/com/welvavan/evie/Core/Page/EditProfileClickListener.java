/*
 * On click, asks the owning fragment to open template 126 with argument 1 and no item; any
 * BaseLayoutFragment can own this listener.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;

class EditProfileClickListener implements View.OnClickListener {

    final BaseLayoutFragment owner;

    EditProfileClickListener(BaseLayoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(126, 1, null);
    }
}

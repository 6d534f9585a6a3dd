package au.com.welvavan.evie.Core.Page;

import android.view.View;

class EditProfileClickListener implements View.OnClickListener {

    final AboutFragment owner;

    EditProfileClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(126, 1, null);
    }
}

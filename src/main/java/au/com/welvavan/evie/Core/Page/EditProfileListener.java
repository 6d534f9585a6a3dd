package au.com.welvavan.evie.Core.Page;

import android.view.View;

class EditProfileListener implements View.OnClickListener {

    final ProfilePage owner;

    EditProfileListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(126, 1, null);
    }
}

package au.com.welvavan.evie.Core.Page;

import android.view.View;

class RescheduleClickListener implements View.OnClickListener {

    final MenuPage owner;

    RescheduleClickListener(MenuPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openItem(126, 1, null);
    }
}

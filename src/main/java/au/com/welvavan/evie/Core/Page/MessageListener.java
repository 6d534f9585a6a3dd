/*
 * Opens the item with template 70, module 1, passing the shown profile's public id as the
 * publicProfileId extra.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Core.ActionPayload;

class MessageListener implements View.OnClickListener {

    final ProfilePage owner;

    MessageListener(ProfilePage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ActionPayload payload = new ActionPayload();
        payload.extras.put("publicProfileId", owner.publicId);
        owner.openItem(70, 1, payload);
    }
}

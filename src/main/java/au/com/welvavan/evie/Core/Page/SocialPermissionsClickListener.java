/*
 * Records the moment social permissions were granted, then adds the matching row to the about
 * screen.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.cache.CacheStore;

import java.text.DateFormat;
import java.util.Date;

class SocialPermissionsClickListener implements View.OnClickListener {

    final AboutFragment owner;

    SocialPermissionsClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Formatted in the device's default locale and time zone as readable date-and-time text.
        String granted = DateFormat.getDateTimeInstance().format(new Date());
        CacheStore.put(owner.getActivity(), CacheStore.SOCIAL_KEY, CacheStore.SOCIAL, granted);
        owner.addSocialRow();
    }
}

/*
 * Loads the profile's image value into the image header, but only while the page still has an
 * activity. getProfileValue defaults to an empty string, which skips loading.
 */
package au.com.welvavan.evie.Core.Page;

import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppConfig;

class HeaderImageRunnable implements Runnable {

    final ImageHeaderFragment owner;

    HeaderImageRunnable(ImageHeaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getActivity() == null) return;
        String image = AppConfig.getInstance(owner.getActivity()).getProfileValue("image", "");
        if (!TextUtils.isEmpty(image)) {
            owner.loadImageUrl(image, true);
        }
    }
}

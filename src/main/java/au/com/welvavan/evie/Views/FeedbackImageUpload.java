/*
 * Upload callback that remembers which image URI it was started for, so FeedbackImage can ignore
 * the result if another image has been chosen since.
 */
package au.com.welvavan.evie.Views;

import android.net.Uri;

import au.com.welvavan.evie.Models.api.ImageUpload;

import org.json.JSONObject;

class FeedbackImageUpload implements ImageUpload.Callback {

    final FeedbackImage owner;
    final Uri image;

    FeedbackImageUpload(FeedbackImage owner, Uri image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void onUploaded(JSONObject result) {
        owner.onImageUploaded(image, result);
    }
}

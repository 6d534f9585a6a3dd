/*
 * Handles the reply to an image upload on the header page. It clears the loading indicator, then
 * either loads the image from the reply or shows a connection error toast.
 */
package au.com.welvavan.evie.Core.Page;

import android.widget.Toast;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.api.ImageUpload;

import org.json.JSONObject;

class ImageUploadCallback implements ImageUpload.Callback {

    final ImageHeaderFragment owner;

    ImageUploadCallback(ImageHeaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onUploaded(JSONObject result) {
        if (owner.getActivity() == null) return;
        owner.hideLoading();
        // A missing reply, or any response code other than 200, counts as failure.
        if (result == null || result.optInt("response") != 200) {
            Toast.makeText(owner.getActivity(), AppConfig.getInstance(owner.getActivity()).getText(AppLog.CONNECTION_ERROR), Toast.LENGTH_LONG).show();
            return;
        }
        owner.loadImageFromJson(result);
    }
}

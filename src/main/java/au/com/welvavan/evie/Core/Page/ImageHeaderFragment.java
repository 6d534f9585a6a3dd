/*
 * Profile-photo page whose header image can be replaced. loadHtml schedules HeaderImageRunnable
 * 300 ms later. An image name from JSON is loaded through ImageLoadTask, and onJsonComplete opens
 * the image picker. A picked bitmap is shown at once, the loading state is shown, and the bitmap
 * is uploaded with the project id and auth token, with the result going to ImageUploadCallback.
 * onUriReady and onPickCancelled do nothing.
 */
package au.com.welvavan.evie.Core.Page;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.ImageLoadTask;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.api.ImageUpload;
import au.com.welvavan.evie.Models.picker.ImagePicker;
import au.com.welvavan.evie.Models.picker.PermissionRequest;
import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Core.base.BaseWebPage;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class ImageHeaderFragment extends BaseWebPage implements PermissionRequest {

    /**
     * Does nothing unless headerImage is an ImageView. THREAD_POOL_EXECUTOR lets this task run
     * alongside other AsyncTasks instead of queueing on the default serial executor.
     */
    public void loadImageUrl(String imageUrl, boolean fromServer) {

        if(headerImage instanceof ImageView) {

            new ImageLoadTask(
                    getActivity(),
                    AppConfig.getInstance(getActivity()).getImageBaseUrl(),
                    imageUrl,
                    (ImageView)headerImage,
                    false
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Created when the fragment is constructed, so it posts to the Looper of the thread that built
     * the fragment.
     */
    final Handler handler = new Handler();

    @Override
    public void loadHtml() {
        // Load the header image after a short delay
        handler.postDelayed(new HeaderImageRunnable(this), 300);
    }

    @Override
    public void loadImageFromJson(JSONObject jsonObject) {
        try {
            // getString throws JSONException when "image" is absent; that is logged and nothing is
            // loaded. An empty name is skipped.
            String imageName = jsonObject.getString("image");
            if(!TextUtils.isEmpty(imageName)) {
                loadImageUrl(imageName, true);
            }
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
    }

    @Override
    public void onJsonComplete(JSONObject jsonObject) {
        choosePhoto();
    }

    @Override
    protected void setHeaderText() {
        addSubheader(AppConfig.getInstance(getActivity()).getText(58));
    }

    private void choosePhoto() {
        // The camera is always offered, and a 1024x1024 crop is requested only when config flag 9
        // is enabled.
        ImagePicker ip = ((BaseActivity)getActivity()).createResultHandler(this);
        ip.setUseCamera(true);
        if(AppConfig.getInstance(getContext()).isEnabled(9)) {
            ip.setCropSize(1024, 1024);
        }
        ip.showImageChooser();
    }

    @Override
    protected void loadHeaderImage(RelativeLayout headerBox, ScalableImageView headerImage, int headerImageW) {
        headerImage.setImageResource(R.drawable.header_generic_2);
    }

    public void setHeaderBitmap(Bitmap bitmap, boolean compress) {
        if(headerImage instanceof ImageView) {
            new ImageLoadTask(getActivity(), (ImageView)headerImage, bitmap, compress).execute();
        }
    }

    @Override
    public void onUriReady(Uri uri) {}

    @Override
    public void onBitmapReady(Bitmap bitmap) {

        BaseActivity ba = (BaseActivity)getActivity();
        ImagePicker ip = ba.createResultHandler(this);
        // Clears the crop size that choosePhoto may have set, before the upload starts.
        ip.resetCropSize();

        // The picked bitmap goes into the header uncompressed before the upload starts, so it
        // shows while loading is displayed.
        setHeaderBitmap(bitmap, false);

        AppConfig appConfig = AppConfig.getInstance(getActivity());

        showLoading();

        ImageUpload.upload(
                ApiEndpoints.getImageUploadUrl(),
                bitmap,
                appConfig.projectId,
                ConnectivityHelper.getAuthToken(getActivity()),
                new ImageUploadCallback(this)
        );
    }

    @Override
    public void onPickCancelled() {}
}

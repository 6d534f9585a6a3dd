/*
 * Image answer for a feedback form, with selectedImage and uploadedImage as shared state. A tap
 * asks the launcher for an image, and setSelectedImage decodes it at reduced size, shows it and
 * starts an upload. The upload callback keeps the server address only if that image is still the
 * one selected. getData returns the uploaded address when known, otherwise the local URI string.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.api.ImageUpload;
import au.com.welvavan.evie.Models.content.Session;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class FeedbackImage extends ImageView implements FeedbackItem {

    private static final int MAX_SIZE = 1024;

    public Session item;

    private ImageSelectionLauncher launcher;
    private Uri selectedImage;
    private String uploadedImage;

    public FeedbackImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new ImageRequestListener(this));
        reset();
    }

    public void setImageSelectionLauncher(ImageSelectionLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Does nothing until setImageSelectionLauncher has been called.
     */
    void requestImage() {
        if (launcher != null) {
            launcher.onImageRequested(this);
        }
    }

    public void setSelectedImage(Uri uri) {
        Bitmap bitmap = decode(uri);
        // An unreadable image is ignored, and the earlier selection and picture stay as they were.
        if (bitmap == null) {
            return;
        }

        selectedImage = uri;
        // Clears any earlier upload result, so getData falls back to the local URI until this
        // image's upload succeeds.
        uploadedImage = null;
        setImageBitmap(bitmap);
        ImageUpload.upload(ApiEndpoints.getFormImageUrl(), bitmap, DeviceUtils.getProjectId(getContext()),
                ConnectivityHelper.getAuthToken(getContext()), new FeedbackImageUpload(this, uri));
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the larger side fits in MAX_SIZE. For a 3000x2000
            // image: 3000/1 and 3000/2 are too large, and 3000/4 = 750 fits, so the sample size is
            // 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return read(uri, options);
        } catch (IOException | RuntimeException ex) {
            AppLog.error("Form image unreadable: " + ex.getMessage());
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each pass opens a new stream because the bounds read uses up the first one;
        // try-with-resources closes both.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    void onImageUploaded(Uri uri, JSONObject result) {
        // The uri check drops a late upload for an image that has since been replaced. Only a
        // response of 200 stores the address.
        if (uri.equals(selectedImage) && result != null && result.optInt("response") == 200) {
            uploadedImage = ApiEndpoints.imageBaseUrl + result.optString("image");
        }
    }

    public String getUri() {
        // String.valueOf returns the text null when nothing is selected.
        return uploadedImage != null ? uploadedImage : String.valueOf(selectedImage);
    }

    @Override
    public boolean hasAnswer() {
        return selectedImage != null;
    }

    @Override
    public void reset() {
        selectedImage = null;
        uploadedImage = null;
        setImageResource(android.R.drawable.ic_menu_camera);
    }

    @Override
    public String getData() {
        return getUri();
    }
}

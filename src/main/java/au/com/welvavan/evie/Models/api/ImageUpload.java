/*
 * Uploads a bitmap as base64 JPEG inside a JSON body along with the project id and token, then
 * passes the server's JSON reply to the callback. The static upload builds the body and starts the
 * task, and the private constructor keeps creation inside upload.
 */
package au.com.welvavan.evie.Models.api;

import android.graphics.Bitmap;
import android.util.Base64;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.JsonPostTask;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUpload extends JsonPostTask {

    public interface Callback {
        void onUploaded(JSONObject result);
    }

    private final Callback callback;

    private ImageUpload(String url, Callback callback) {
        super(url);
        this.callback = callback;
    }

    public static void upload(String url, Bitmap bitmap, String projectId, String authToken, Callback callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 85 of 100; the whole image is held in memory twice, as JPEG bytes and again as
        // base64 text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", projectId);
            body.put("token", authToken);
            // NO_WRAP keeps the base64 on one line, with no line breaks inside the JSON string.
            body.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException ex) {
            AppLog.error("Image upload not sent: " + ex.getMessage());
            // When the body cannot be built, the callback still runs, with null, and no request is
            // made.
            callback.onUploaded(null);
            return;
        }
        new ImageUpload(url, callback).execute(body);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callback.onUploaded(result);
    }
}

/*
 * Callbacks for a picked image, where every method has an empty or forwarding default: a bitmap
 * goes on to onBitmapReady, and a URI goes to onUriReady and then setImageResult, so implementers
 * override only the hooks they need.
 */
package au.com.welvavan.evie.Models.picker;

import android.graphics.Bitmap;
import android.net.Uri;

public interface PermissionRequest {

    default void onImageBitmap(Bitmap bitmap) {
        onBitmapReady(bitmap);
    }

    default void onImageUri(Uri uri) {
        onUriReady(uri);
        setImageResult(uri);
    }

    default void onBitmapReady(Bitmap bitmap) {
    }

    default void onUriReady(Uri uri) {
    }

    default void setImageResult(Uri uri) {
    }

    default void onPickCancelled() {
    }
}

/*
 * Adds image request and permission result hooks to PermissionRequest, and by default answers a
 * cancelled pick by clearing the pending image.
 */
package au.com.welvavan.evie.Views;

import au.com.welvavan.evie.Models.picker.PermissionRequest;

public interface ImageSelectionLauncher extends PermissionRequest {

    void onImageRequested(FeedbackImage requester);

    void clearPendingImage();

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    @Override
    default void onPickCancelled() {
        clearPendingImage();
    }
}

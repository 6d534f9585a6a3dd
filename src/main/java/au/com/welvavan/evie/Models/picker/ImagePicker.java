/*
 * Lets an activity get an image from the camera or a content picker, stores it in a private .jpg
 * working file, optionally runs it through a square crop, and hands the result to a
 * PermissionRequest listener as a file Uri (plus a Bitmap after cropping). The host activity must
 * forward its onActivityResult and onRequestPermissionsResult calls here, because every step after
 * another activity starts is driven by those request codes. useCamera picks the route: true sends
 * camera (1) and gallery (3) results through the crop activity (5), while false delivers camera
 * (2) and gallery (4) results directly. imageFile is the shared working file, recreated before
 * each camera or gallery launch and possibly moved to the cache directory.
 */
package au.com.welvavan.evie.Models.picker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Views.MessageDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Random;

public class ImagePicker {

    Activity activity;
    PermissionRequest listener;
    MessageDialog dialog;

    /**
     * Decides only which request codes are used, and so whether results get cropped; it does not
     * choose between camera and gallery.
     */
    private boolean useCamera = false;
    private File imageFile;
    /**
     * randomizeFileName appends digits to this base for good, so the name grows with each
     * randomized call.
     */
    private String fileBaseName = "tempfile";
    private boolean randomizeName = false;
    /**
     * Applies only to camera results (codes 1 and 2); gallery copies stay in the files directory.
     */
    private boolean copyToCache = true;

    private int cropWidth, cropHeight;

    private String dialogTitle, dialogMessage;

    public ImagePicker(Activity activity, PermissionRequest listener) {
        dialogTitle = AppConfig.getInstance(this.activity).getTerm(AppLog.IMAGE_CHOOSER_TITLE);
        dialogMessage = AppConfig.getInstance(this.activity).getTerm(AppLog.IMAGE_CHOOSER_MESSAGE);
        // Default crop output of 350 by 350, the same size resetCropSize restores.
        cropWidth = 350;
        cropHeight = 350;
        this.listener = listener;
        this.activity = activity;
        reloadStrings();
    }

    private void reloadStrings() {
        dialogTitle = AppConfig.getInstance(activity).getTerm(AppLog.IMAGE_CHOOSER_TITLE);
        dialogMessage = AppConfig.getInstance(activity).getTerm(AppLog.IMAGE_CHOOSER_MESSAGE);
    }

    public void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // The camera writes straight into imageFile, so the file has to exist first; if
                // creating it fails, the camera is not started.
                createTempFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }


            // Continue only if the File was successfully created
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "za.co.sampleschool.sampleschool", imageFile));
            activity.startActivityForResult(cameraIntent, (useCamera ? 1 : 2));
        }
    }


    public void launchGallery() {
        try {
            // onActivityResult later copies the picked content into imageFile, so the file is
            // created before the picker opens.
            createTempFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits choices to content that can be opened as a stream, which
        // onActivityResult relies on when reading data.getData().
        i.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(i, (useCamera ? 3 : 4));

    }

    public void showImageChooser() {
        dialog = new MessageDialog(activity);
        dialog.setTitle(dialogTitle);
        dialog.setMessageText(dialogMessage);
        // Both buttons and the cancel action are handled by listener classes that receive this
        // picker.
        dialog.setPrimaryButton(AppConfig.getInstance(activity).getTerm(AppLog.IMAGE_CHOOSER_PRIMARY_OPTION),new ChooserPrimaryButtonListener(this));
        dialog.setSecondaryButton(AppConfig.getInstance(activity).getTerm(AppLog.IMAGE_CHOOSER_SECONDARY_OPTION),new ChooserSecondaryButtonListener(this));
        dialog.show();
        dialog.setOnCancelListener(new ChooserCancelListener(this));
    }

    public void dismissAndPickImage() {
        // The field is cleared so that checkCameraPermission does not later try to dismiss a
        // dialog that is already closed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        launchGallery();
    }

    public void checkCameraPermission() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Check if we have camera permission
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The explanation is shown only when the system reports an earlier refusal. OK hands
            // control to PermissionRationaleListener; Cancel just closes the dialog with no
            // result.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                        .setTitle(AppConfig.getInstance(activity).getTerm(AppLog.TITLE_PERMISSION))
                        .setMessage(AppConfig.getInstance(activity).getTerm(AppLog.MSG_CAMERA_PERMISSION_RATIONALE))
                        .setPositiveButton(AppConfig.getInstance(activity).getTerm(AppLog.BTN_OK), new PermissionRationaleListener(this))
                        .setNegativeButton(AppConfig.getInstance(activity).getTerm(AppLog.BTN_CANCEL), null);

                alert.create().show();
            } else {
                // Request code 23 must match the case in onRequestPermissionsResult, which
                // launches the camera once permission is granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 23);
            }
        } else {
            launchCamera();
        }
    }

    private void cropImage() {
        Intent crop = new Intent(activity, CropImage.class);
        // The extras ask for a 1:1 crop scaled to cropWidth by cropHeight, read from imageFile's
        // path; the result returns as request code 5.
        crop.putExtra("image-path", imageFile.getPath());
        crop.putExtra("scale", true);
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputX", cropWidth);
        crop.putExtra("outputY", cropHeight);
        activity.startActivityForResult(crop, 5);
    }

    public void randomizeFileName() {
        Random rand = new Random();
        // nextInt gives 0 to 999999, and the digits are appended rather than replaced: tempfile
        // becomes tempfile4821, and a second call turns that into tempfile4821337.
        fileBaseName += String.valueOf(rand.nextInt(1000000));
    }

    public void createTempFile() throws IOException {
        if (randomizeName) {
            randomizeFileName();
        }
        File path = activity.getFilesDir();
        imageFile = new File(path, fileBaseName + ".jpg");
        // Deleting and recreating the file leaves it empty, so nothing from a previous pick
        // remains. openFileOutput writes into getFilesDir, the same folder as path, and is closed
        // at once.
        imageFile.delete();
        activity.openFileOutput(fileBaseName + ".jpg", Context.MODE_PRIVATE).close();
        imageFile = new File(path, fileBaseName + ".jpg");
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void copyToCache() {
        // Same file name in the cache directory; FileOutputStream truncates any file left there by
        // a previous pick.
        File destFile = new File(activity.getCacheDir(), fileBaseName + ".jpg");
        try (FileChannel source = new FileInputStream(imageFile).getChannel();
             FileChannel destination = new FileOutputStream(destFile).getChannel()) {
            source.position();
            source.transferTo(0L, source.size(), destination);

            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            // The original is deleted and imageFile repointed only after the copy, so if opening
            // or copying throws, imageFile still points at the files-directory file.
            imageFile.delete();
            imageFile = new File(activity.getCacheDir(), fileBaseName + ".jpg");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("On Result");
        String path;
        Bitmap bmp;
        switch (requestCode) {
            case 1: // Camera
                // The camera has already written into imageFile, so it can be moved to the cache
                // before cropping starts.
                if (copyToCache) copyToCache();
                cropImage();
                break;
            case 3: // Gallery

                // The picked content is streamed into imageFile, overwriting the empty temp file,
                // before the crop starts. Any failure is logged, and no crop or callback follows.
                try (InputStream input = activity.getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(imageFile)) {
                    copyStream(input, out);
                    out.close();
                    input.close();
                    cropImage();
                } catch (Exception ex) {
                    Log.e("EVENTAPP", "Error while creating temp file", ex);
                }
                break;
            case 5:
                // When using crop we load the image from the cropped location
                path = data.getStringExtra("image-path");
                // Only the presence of the image-path extra is checked; the bitmap and the Uri
                // both come from imageFile, whose path was passed to the crop activity.
                if (path == null) break;
                bmp = BitmapFactory.decodeFile(imageFile.getPath());
                listener.onImageBitmap(bmp);
                listener.onImageUri(Uri.fromFile(imageFile));
                break;
            case 2: // Camera
                if (copyToCache) copyToCache();
                try {
                    // Without cropping, the Uri points at the cache copy if copyToCache succeeded,
                    // and otherwise at the files-directory file.
                    listener.onImageUri(Uri.fromFile(imageFile));
                } catch (Exception ex) {
                    Log.e("EVENTAPP", "Error while processing Image Uri", ex);
                }
                break;
            case 4: // Gallery
                // This is the same copy as case 3, but the listener gets the Uri directly, and
                // copyToCache is not applied to gallery images.
                try (InputStream input = activity.getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(imageFile)) {
                    copyStream(input, out);
                    out.close();
                    input.close();
                    listener.onImageUri(Uri.fromFile(imageFile));
                } catch (Exception ex) {
                    Log.e("EVENTAPP", "Error while creating temp file", ex);
                }
                break;
        }
    }


    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 23: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PERMISSIONS", "Camera permission granted");
                    // launchCamera checks again for a camera app and recreates the working file
                    // before starting.
                    launchCamera();
                } else {
                    // A denial is only logged; the listener receives no callback.
                    Log.i("PERMISSIONS", "Camera permission denied");
                }
                return;
            }
        }
    }

    public void setUseCamera(boolean _useCamera) {
        // Takes effect at the next launchCamera or launchGallery, because the request code is
        // fixed when that activity starts.
        useCamera = _useCamera;
    }
    public void setCropSize(int _w, int _h) {
        // Read when the next crop starts, so it must be set before the camera or gallery result
        // arrives.
        cropWidth = _w;
        cropHeight = _h;
    }
    public void resetCropSize() {
        cropWidth = 350;
        cropHeight = 350;
    }
    public void setDialogTitle(String title) {
        // Replaces the title loaded in reloadStrings for the rest of this picker's life; it is
        // used by the next showImageChooser.
        dialogTitle = title;
    }

    public void setRandomizeName(boolean randomizeName) {
        // Checked in createTempFile, so it applies from the next camera or gallery launch.
        this.randomizeName = randomizeName;
    }

    public void setCopyToCache(boolean copyToCache) {
        this.copyToCache = copyToCache;
    }

}

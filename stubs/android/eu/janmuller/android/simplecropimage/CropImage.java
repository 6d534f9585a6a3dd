// Stands in for the simplecropimage library's CropImage (not served by Maven Central).
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    /**
     * Crops at once to a centred rectangle and overwrites the file, with no screen for picking the
     * area, unlike the library's CropImage, where the user drags a crop box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra("image-path");
        boolean cropped = path != null && crop(path,
                request.getIntExtra("aspectX", 1), request.getIntExtra("aspectY", 1),
                request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0),
                request.getBooleanExtra("scale", true));
        Intent result = new Intent();
        if (cropped) {
            result.putExtra("image-path", path);
        }
        setResult(cropped ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    private boolean crop(String path, int aspectX, int aspectY, int outputX, int outputY, boolean scale) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) return false;

        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, height * aspectX / aspectY);
            } else {
                height = Math.max(1, width * aspectY / aspectX);
            }
        }
        Bitmap result = Bitmap.createBitmap(source,
                (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (scale && outputX > 0 && outputY > 0) {
            result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
        }

        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean written = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (IOException ex) {
            return false;
        }
    }
}

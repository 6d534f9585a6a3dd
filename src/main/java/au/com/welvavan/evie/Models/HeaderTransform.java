/*
 * Picasso transformation that crops the centre of a bitmap to 16:9.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

// crops a video still to the 16:9 header
public class HeaderTransform implements Transformation {

    public HeaderTransform(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division can trim a pixel: 1000×1000 gives height 562 and width 999, and
        // 1920×1200 gives 1920×1080 offset 60 px down.
        int height = Math.min(source.getHeight(), source.getWidth() * 9 / 16);
        int width = Math.min(source.getWidth(), height * 16 / 9);
        if (width == source.getWidth() && height == source.getHeight()) {
            // Returning the same bitmap untouched keeps Picasso's rule that a new result requires
            // recycling the source.
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Fixed cache key, since the result depends only on the source.
        return "header-16x9";
    }
}

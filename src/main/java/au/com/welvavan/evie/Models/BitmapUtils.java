/*
 * Turns a drawable resource into a single-colour bitmap, and starts an asynchronous image download
 * into an ImageView; the two helpers share no state.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap tint(Context ctx, int drawableRes, int colour) {
        // mutate gives this drawable its own state, so the colour filter set below does not tint
        // other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(ctx, drawableRes).mutate();
        // Drawables with no intrinsic size report -1, so each side is clamped to at least one
        // pixel for createBitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        // SRC_IN keeps the drawable's alpha and replaces its colour, so transparent parts stay
        // transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
        return bitmap;
    }

    public static void loadInto(Context ctx, ImageView target, String imageName, boolean cache) {
        // The shared thread pool lets several loads run in parallel instead of queuing on
        // AsyncTask's serial executor.
        new ImageLoadTask(ctx, ApiEndpoints.imageBaseUrl, imageName, target, cache)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

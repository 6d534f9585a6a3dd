/*
 * Produces a bitmap off the main thread and shows it in the given ImageView once done. One
 * constructor fetches baseUrl plus imageName over HTTP, optionally reading and writing a copy in
 * an images folder under the app cache. The other takes a ready bitmap and either passes it
 * through or re-encodes it as JPEG. doInBackground picks the path by whether a bitmap was given,
 * and onPostExecute sets the image only when a bitmap came back, so a failure leaves the view as
 * it was.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final File cacheFile;
    private final String url;
    private final ImageView target;
    /**
     * In URL mode this turns on the disk cache; in bitmap mode it is the compress flag.
     */
    private final boolean cache;
    private final Bitmap bitmap;

    public ImageLoadTask(Context ctx, String baseUrl, String imageName, ImageView target, boolean cache) {
        this.url = baseUrl + imageName;
        this.target = target;
        this.cache = cache;
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // "a/b c.png" is stored as "a_b_c.png".
        this.cacheFile = new File(new File(ctx.getCacheDir(), "images"), imageName.replaceAll("[^A-Za-z0-9._-]", "_"));
        this.bitmap = null;
    }

    /**
     * Leaves url and cacheFile null; with a bitmap given, doInBackground returns from its first
     * branch before either is read.
     */
    public ImageLoadTask(Context ctx, ImageView target, Bitmap bitmap, boolean compress) {
        this.url = null;
        this.target = target;
        this.cache = compress;
        this.cacheFile = null;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (bitmap != null) {
            if (!cache) return bitmap;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Encoding at quality 70 and decoding back gives a new, lossy bitmap, and any
            // transparency is dropped since JPEG has none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
            return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        }
        // A cached file that cannot be decoded falls through to a fresh download, which then
        // overwrites it.
        if (cache && cacheFile.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(cacheFile.getPath());
            if (cached != null) return cached;
        }
        byte[] data = download();
        if (data == null) return null;
        // The raw downloaded bytes are cached before decoding, so the file holds exactly what the
        // server sent.
        if (cache) store(data);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        }
    }

    private byte[] download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 is logged and yields null, the same result as a network
            // error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.error("ImageLoadTask: " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException ex) {
            AppLog.error("ImageLoadTask: " + ex.getMessage());
            return null;
        } finally {
            // Runs after success, an HTTP error or an exception alike, releasing the connection
            // each time.
            if (connection != null) connection.disconnect();
        }
    }

    private void store(byte[] data) {
        File dir = cacheFile.getParentFile();
        // If the folder cannot be made, caching is skipped quietly and the image is still shown.
        if (!dir.exists() && !dir.mkdirs()) return;
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
            out.write(data);
        } catch (IOException ex) {
            // Removes a partly written file so a later load does not read it back as a cached
            // image.
            cacheFile.delete();
            AppLog.error("ImageLoadTask: cannot cache " + cacheFile.getName());
        }
    }
}
